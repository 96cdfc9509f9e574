package com.fentenor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

/**
 * Finds the row views of the lists that list-row changes and stats point into.
 */
public class ListRowFinder {

    private static final ListRowFinder INSTANCE = new ListRowFinder();

    public static ListRowFinder getInstance() {
        return INSTANCE;
    }

    /**
     * The row of an AbsListView or a RecyclerView that shows the adapter position; null when it is
     * off screen or the view is no list.
     */
    public View findRow(View list, int position) {
        if (list instanceof AbsListView) {
            AbsListView listView = (AbsListView) list;
            // The index is relative to the first visible row: position 12 with 10 first gives
            // child 2; outside the laid-out rows getChildAt gives null.
            return listView.getChildAt(position - listView.getFirstVisiblePosition());
        }
        if (list instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) list).getLayoutManager();
            // Null before a layout manager is set, and when the position has no laid-out view.
            return layoutManager == null ? null : layoutManager.findViewByPosition(position);
        }
        return null;
    }
}
