package com.fentenor;

import android.widget.AbsListView;

import java.util.List;

/**
 * Installed as a list's scroll listener: when scrolling stops it applies the row changes and binds
 * the row clicks of the rows now visible, then the list's own listener runs as before.
 */
public class ScrollListenerWrapper implements AbsListView.OnScrollListener {

    AbsListView.OnScrollListener original;
    private ListViewRender render;
    private ListViewStatRenderer renderer;
    private List<ListEntry> specEntries;
    private List<ListEntry> statEntries;

    public void setRender(ListViewRender render) {
        this.render = render;
    }

    public void setRenderer(ListViewStatRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Change specs and event bindings are kept apart; one list holds one kind.
     */
    public void setEntries(List<ListEntry> entries) {
        // The kind is taken from the first entry alone; an empty list is stored as the stat
        // entries.
        if (!entries.isEmpty() && entries.get(0) instanceof ChangeSpec) {
            specEntries = entries;
        } else {
            statEntries = entries;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The app's own listener runs first, for every state.
        if (original != null) {
            original.onScrollStateChanged(view, scrollState);
        }
        // Rows that scrolled into view are handled only once scrolling stops.
        if (scrollState != SCROLL_STATE_IDLE) {
            return;
        }
        // Either side may receive null entries when its kind was never set.
        if (render != null) {
            render.renderVisibleItems(specEntries, view, null);
        }
        if (renderer != null) {
            renderer.applyStatValues(statEntries, view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (original != null) {
            original.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
