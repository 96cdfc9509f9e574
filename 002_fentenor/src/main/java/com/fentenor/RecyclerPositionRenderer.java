/*
 * RecyclerView counterpart of AbsListPositionRenderer, serving RecyclerAndListRenderer. It reads
 * visible bounds through ViewUtils and registers an adapter data observer once per view and
 * activity. It installs or retargets a RecyclerScrollListener so that data changes and idle
 * scrolls call the owner's renderVisibleItems. Unlike the list version, it throws when a bound is
 * invalid, and its observer renders the items captured at registration rather than re-reading the
 * group.
 */
package com.fentenor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerPositionRenderer implements PositionRenderer {
    private RecyclerAndListRenderer owner;
    private ViewRegistry viewRegistry;

    public RecyclerPositionRenderer(RecyclerAndListRenderer owner) {
        this.owner = owner;
        this.viewRegistry = new ViewRegistry();
    }

    @Override
    public int getFirstPosition(ViewGroup vg) throws Throwable {
        RecyclerView recyclerView = (RecyclerView) vg;
        int firstPosition = ViewUtils.getFirstPosition(recyclerView);
        // A no-position value becomes an exception, which renderVisibleItems logs before skipping
        // the render.
        if (ViewUtils.isNoPosition(firstPosition)) {
            throw new Exception("The recyclerview first visiable position is invalid.");
        }
        return firstPosition;
    }

    @Override
    public int getLastPosition(ViewGroup vg) throws Throwable {
        RecyclerView recyclerView = (RecyclerView) vg;
        int lastPosition = ViewUtils.getLastPosition(recyclerView);
        if (ViewUtils.isNoPosition(lastPosition)) {
            throw new Exception("The recyclerview last visiable position is invalid.");
        }
        return lastPosition;
    }

    @Override
    public void registerObserver(final ViewGroup vg, final ListGroup group) {
        RecyclerView recyclerView = (RecyclerView) vg;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }

        final RenderManager holder = RenderManager.getInstance();
        Activity activity = holder.getCurrentActivity();
        // Only the first registration of a view in the current activity attaches an observer, and
        // that observer keeps the item list captured below.
        boolean register = this.viewRegistry.register(activity, vg);
        if (!register) {
            return;
        }

        final List<ListItem> items = group.getItems();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                owner.renderVisibleItems(items, vg);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }
        };

        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void bindItems(ViewGroup listParentView, List<ListItem> items) {
        RecyclerView parentView = (RecyclerView) listParentView;
        // An installed listener is retargeted and the visible rows are rendered now; a new
        // listener renders only on the next idle state.
        RecyclerScrollListener scrollListener = ReflectUtils.getScrollListener(parentView);
        if (scrollListener != null) {
            scrollListener.setStatRender(owner);
            scrollListener.setStatItems(items);
            owner.renderVisibleItems(items, listParentView);
            return;
        }

        RecyclerScrollListener recyclerScrollListener = new RecyclerScrollListener();
        recyclerScrollListener.setStatRender(owner);
        recyclerScrollListener.setStatItems(items);
        ReflectUtils.setScrollListener(parentView, recyclerScrollListener);
    }


    @Override
    public boolean accepts(View view) {
        // Requires a non-null view and DeviceCheck.hasRecyclerView before the instanceof test.
        return view != null && DeviceCheck.hasRecyclerView() && view instanceof RecyclerView;
    }

    @Override
    public void clearActivity(Activity activity) {
        this.viewRegistry.clearActivity(activity);
    }
}
