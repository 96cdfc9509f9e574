/*
 * Reads the adapter positions of the first and last attached children, giving
 * RecyclerView.NO_POSITION when none are attached; isInvalidPosition tests for that value, which
 * getChildAdapterPosition also returns for a child with no known position.
 */
package com.fentenor;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter positions of the rows a RecyclerView shows.
 */
public class RecyclerViewPositions {

    public static int getFirstVisible(RecyclerView recyclerView) {
        return recyclerView.getChildCount() == 0 ? RecyclerView.NO_POSITION
                : recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
    }

    public static int getLastVisible(RecyclerView recyclerView) {
        int count = recyclerView.getChildCount();
        return count == 0 ? RecyclerView.NO_POSITION
                : recyclerView.getChildAdapterPosition(recyclerView.getChildAt(count - 1));
    }

    public static boolean isInvalidPosition(int position) {
        return position == RecyclerView.NO_POSITION;
    }
}
