/*
 * Applies ChangeRule items to the visible rows of a RecyclerView as the fallback delegate of
 * CompositeListRender. Its onGroupChanged is empty, so setup runs through the separate
 * bindScrollListener, observeAdapter and onItemsChanged calls. The observer triggers
 * RenderManager.renderLast on data changes, and the scroll listener re-runs onItemsChanged when
 * scrolling stops. With no callback, a pass starts RenderManager edit mode and stops it on an
 * early exit or in a posted task after rendering. With a callback, it asks the callback to
 * schedule an idle render instead.
 */
package com.fentenor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerViewRenderer implements ListViewListener {
    private ViewRegistry viewRegistry = new ViewRegistry();

    public RecyclerViewRenderer() {
    }

    @Override
    public void onGroupChanged(ViewGroup listView, ListGroup group, AdapterRenderer callback) {
    }

    @Override
    public void onItemsChanged(ViewGroup listView, List<ListItem> items, AdapterRenderer callback) {
        Logger.logInfoLong("RecyclerViewRenderImpl", "setListValue -------- " + (callback == null));
        // A null callback, as sent by RecyclerScrollListener, starts RenderManager edit mode for
        // this pass.
        if (callback == null) {
            RenderManager activityHolder = RenderManager.getInstance();
            activityHolder.startEditMode();
        }

        boolean editMode = AdhocManager.getInstance().editMode;
        // In edit mode the adapter is refreshed instead of rendering rows, and edit mode is then
        // stopped.
        if (editMode) {
            this.notifyAdapterChanged(listView, callback);
            this.resetStatistics();
            return;
        }

        RecyclerView recyclerView = (RecyclerView) listView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Without a layout manager there are no positions to read; each early exit stops edit
        // mode.
        if (layoutManager == null) {
            Logger.logInfoLong("RecyclerViewRenderImpl", "setListValue -------- layoutManager == null");
            this.resetStatistics();
            return;
        }

        int firstVisiable = ViewUtils.getFirstPosition(recyclerView);
        int lastVisiable = ViewUtils.getLastPosition(recyclerView);
        Logger.logInfoLong("RecyclerViewRenderImpl", "setListValue -------- first_visiable = " + firstVisiable);
        Logger.logInfoLong("RecyclerViewRenderImpl", "setListValue -------- last_visiable = " + lastVisiable);
        if (ViewUtils.isNoPosition(firstVisiable) || ViewUtils.isNoPosition(lastVisiable)) {
            this.resetStatistics();
            return;
        }

        Logger.logInfoLong("RecyclerViewRenderImpl", "setListValue -------- recycler view has changes.Size = " + items.size());
        for (int i = 0; i < items.size(); ++i) {
            ChangeRule data = (ChangeRule) items.get(i);
            RowPosition position = RowPosition.fromTracker(data);
            // Row 20 with rows 18 to 23 visible maps to child index 20 - 18 = 2.
            if (position.getRow() >= firstVisiable && position.getRow() <= lastVisiable) {
                int index = position.getRow() - firstVisiable;
                View itemView = recyclerView.getChildAt(index);
                this.renderItem(itemView, data, position, callback);
            }
        }

        // Without a callback, the edit mode stop is posted to the view so it runs after the
        // current main-thread task; with a callback, the callback schedules an idle render
        // instead.
        if (callback == null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerViewRenderer.this.resetStatistics();
                }
            });
        } else {
            callback.scheduleIdleRender();
        }

    }

    /**
     * Returns true in every case, including when no adapter is set; the view must be a
     * RecyclerView because it is cast unchecked.
     */
    @Override
    public boolean notifyAdapterChanged(ViewGroup listView, AdapterRenderer callback) {
        RecyclerView recyclerView = (RecyclerView) listView;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return true;
        } else {
            if (callback == null) {
                adapter.notifyDataSetChanged();
            } else {
                callback.notifyRecyclerAdapter(adapter);
            }

            return true;
        }
    }

    @Override
    public void observeAdapter(final ViewGroup listView, final ListGroup group, AdapterRenderer callback) {
        RecyclerView recyclerView = (RecyclerView) listView;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }

        // Register the observer only once per view and activity.
        RenderManager holder = RenderManager.getInstance();
        Activity activity = holder.getCurrentActivity();
        boolean register = this.viewRegistry.register(activity, listView);
        if (!register) {
            return;
        }

        // As in AbsListViewRenderer, a full change only asks RenderManager to re-run its last
        // render, and range updates reach only the base class.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Logger.logInfoLong("RecyclerViewRenderImpl", "onChanged -------- ");
                RenderManager activityHolder = RenderManager.getInstance();
                activityHolder.renderLast();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }
        };

        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void bindScrollListener(ViewGroup listView, List<ListItem> items, AdapterRenderer callback) {
        Logger.logInfoLong("RecyclerViewRenderImpl", "setOnScrollerListener -------- ");

        RecyclerView recyclerView = (RecyclerView) listView;

        // A RecyclerScrollListener already installed is retargeted in place; otherwise a new one
        // is set through ReflectUtils.
        RecyclerScrollListener scrollListener = ReflectUtils.getScrollListener(recyclerView);
        if (scrollListener != null) {
            scrollListener.setRender(this);
            scrollListener.setItems(items);
            return;
        }

        RecyclerScrollListener recyclerScrollListener = new RecyclerScrollListener();
        recyclerScrollListener.setRender(this);
        recyclerScrollListener.setItems(items);
        ReflectUtils.setScrollListener(recyclerView, recyclerScrollListener);
    }

    @Override
    public boolean canHandle(View view) {
        return view != null && DeviceCheck.hasRecyclerView() && view instanceof RecyclerView;
    }

    @Override
    public void onActivityChanged(Activity activity) {
        this.viewRegistry.clearActivity(activity);
    }

    /**
     * Same path walk as AbsListViewRenderer.renderItem: segments after position.getIndex() lead
     * from the row down to the target, and then RenderUtils.renderAll applies the rule.
     */
    protected void renderItem(View item, ChangeRule data, RowPosition position, AdapterRenderer callback) {
        if (data == null) {
            return;
        }
        ViewPosition[] trackerPaths = data.getPositions();
        View itemView2 = item;

        for (int pathIndex = position.getIndex() + 1; pathIndex < trackerPaths.length; ++pathIndex) {
            Logger.debug("RecyclerViewRenderImpl", "i = " + pathIndex);
            ViewPosition trackPath = trackerPaths[pathIndex];
            itemView2 = RenderUtils.findChildView(itemView2, trackPath);
            int itemIndex = trackPath.getCurItem();
            RenderUtils.currentItem = itemIndex;
        }
        RenderUtils.renderAll(itemView2, data, callback);
    }

    /**
     * Stops RenderManager edit mode; onItemsChanged calls it on every exit except the branch that
     * uses a callback.
     */
    private void resetStatistics() {
        RenderManager activityHolder = RenderManager.getInstance();
        activityHolder.stopEditMode();
    }

}
