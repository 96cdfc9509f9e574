/*
 * Scroll listener installed on an AbsListView that forwards both callbacks to wrappedListener,
 * which is inherited from BaseListener. When the list comes to rest it re-renders the tracked rows
 * for up to two clients: a ListViewListener with its items, and a RecyclerAndListRenderer with its
 * stat items. Each pair is set independently, and a null renderer is skipped.
 */
package com.fentenor;

import android.widget.AbsListView;

import java.util.List;

public class AbsListScrollListener extends BaseListener implements AbsListView.OnScrollListener {
    private ListViewListener render;
    private List<ListItem> items;
    private RecyclerAndListRenderer statRender;
    private List<ListItem> statItems;

    public AbsListScrollListener() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The wrapped listener sees each state change before any re-render happens here.
        if (this.wrappedListener != null) {
            this.wrappedListener.onScrollStateChanged(view, scrollState);
        }

        switch (scrollState) {
            // Fling and touch scrolling do nothing; rendering runs only once the list settles into
            // the idle state.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                Logger.debug("OnScrollListener", "onScrollStateChanged");
                if (this.render != null) {
                    // AbsListViewRenderer binds itself here, and with a null callback its
                    // edit-mode path calls notifyDataSetChanged on the adapter directly.
                    render.onItemsChanged(view, this.items, null);
                }
                if (this.statRender != null) {
                    statRender.renderVisibleItems(statItems, view);
                }
                AdhocManager.getInstance().onScrollIdle();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.wrappedListener != null) {
            this.wrappedListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    public void setStatItems(List<ListItem> items) {
        this.statItems = items;
    }

    public void setRender(ListViewListener render) {
        this.render = render;
    }

    public void setStatRender(RecyclerAndListRenderer statRender) {
        this.statRender = statRender;
    }
}
