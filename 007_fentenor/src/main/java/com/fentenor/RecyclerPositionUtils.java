/*
 * Reads the adapter positions of the RecyclerView's first and last attached children, in child
 * order, and gives NO_POSITION when no child is attached.
 */
package com.fentenor;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter positions of the first and last attached rows; NO_POSITION when there is none.
 */
public class RecyclerPositionUtils {

    public static int firstVisiblePosition(RecyclerView recyclerView) {
        if (recyclerView.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        // getChildAdapterPosition may itself give NO_POSITION for a child that is not bound, so
        // callers still need isInvalidPosition.
        return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
    }

    public static int lastVisiblePosition(RecyclerView recyclerView) {
        if (recyclerView.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
    }

    public static boolean isInvalidPosition(int position) {
        return position == RecyclerView.NO_POSITION;
    }
}
