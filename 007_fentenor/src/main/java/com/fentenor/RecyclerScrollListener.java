package com.fentenor;

import android.support.v7.widget.RecyclerView;

/**
 * Renders the list's rules again when a scroll comes to rest, onto the rows it brought in.
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Dragging and settling are ignored, so the rules are applied once per scroll.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        ListRenderData source = RecyclerViewUtils.getSource(recyclerView);
        if (source != null) {
            // The activity is null here; render does not use it.
            RecyclerViewUtils.render(null, recyclerView, source);
        }
    }
}
