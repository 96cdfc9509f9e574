/*
 * RecyclerView scroll listener that forwards scrolled and state-change events to an optional
 * wrapped listener. When scrolling settles to idle, it re-renders tracked rows for up to two
 * clients: a ListViewListener with its items, and a RecyclerAndListRenderer with its stat items.
 * It then reports the idle scroll to AdhocManager.
 */
package com.fentenor;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Set only through setWrappedListener; it receives each event after the base class call.
     */
    private RecyclerView.OnScrollListener wrappedListener;
    private ListViewListener render;
    private List<ListItem> items;
    private RecyclerAndListRenderer statRender;
    private List<ListItem> statItems;


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (wrappedListener != null) {
            wrappedListener.onScrolled(recyclerView, dx, dy);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (wrappedListener != null) {
            wrappedListener.onScrollStateChanged(recyclerView, newState);
        }
        switch (newState){
            // Settling and dragging do nothing; only the idle state triggers rendering.
            case RecyclerView.SCROLL_STATE_SETTLING:{

            }
            break;
            case RecyclerView.SCROLL_STATE_IDLE:{
                if(render!=null){
                    // With RecyclerViewRenderer bound here, a null callback makes onItemsChanged
                    // start RenderManager edit mode and later post its stop.
                    render.onItemsChanged(recyclerView, items, null);
                }
                if(statRender!=null){
                    statRender.renderVisibleItems(statItems, recyclerView);
                }

                AdhocManager.getInstance().onScrollIdle();
            }
            break;
            case RecyclerView.SCROLL_STATE_DRAGGING:{

            }
            break;
        }
    }

    public void setWrappedListener(RecyclerView.OnScrollListener l) {
        this.wrappedListener = l;
    }

    public void setRender(ListViewListener render) {
        this.render = render;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    public void setStatItems(List<ListItem> items) {
        this.statItems = items;
    }

    public void setStatRender(RecyclerAndListRenderer statRender) {
        this.statRender = statRender;
    }
}
