package com.fentenor;

import android.support.v7.widget.RecyclerView;

/**
 * Renders the rows that scrolled into view once the list comes to rest.
 */
public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state renders, so a fling triggers one render at its end.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RenderManager.getInstance().onViewChanged();
        }
    }
}
