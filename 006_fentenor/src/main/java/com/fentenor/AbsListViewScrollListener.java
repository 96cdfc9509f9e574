package com.fentenor;

import android.widget.AbsListView;

/**
 * Renders the rows that scrolled into view once the list comes to rest.
 */
public class AbsListViewScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Rows are rendered once per stop, not on every onScroll frame.
        if (scrollState == SCROLL_STATE_IDLE) {
            RenderManager.getInstance().onViewChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
