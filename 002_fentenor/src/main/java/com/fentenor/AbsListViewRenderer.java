/*
 * Applies ChangeRule items to the visible rows of an AbsListView. onGroupChanged runs the full
 * sequence: it attaches a data observer once per view and activity, installs or retargets the
 * scroll listener, and then renders the rows now on screen. After that, adapter changes trigger
 * RenderManager.renderLast, and idle scrolls call onItemsChanged again. In edit mode it skips
 * per-row rendering and instead asks the adapter to refresh, either directly or through the
 * AdapterRenderer callback.
 */
package com.fentenor;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import java.util.List;

public class AbsListViewRenderer implements ListViewListener {
    /**
     * Activity-to-views record that keeps observeAdapter from attaching a second observer to the
     * same list.
     */
    private ViewRegistry viewRegistry = new ViewRegistry();

    public AbsListViewRenderer() {
    }

    @Override
    public void onGroupChanged(ViewGroup listView, ListGroup group, AdapterRenderer callback) {
        if (!this.canHandle(listView)) {
            return;
        }
        List items = group.getItems();
        this.observeAdapter(listView, group, callback);
        this.bindScrollListener(listView, items, callback);
        this.onItemsChanged(listView, items, callback);
    }

    @Override
    public void onItemsChanged(ViewGroup listView, List<ListItem> items, AdapterRenderer callback) {
        if (!this.canHandle(listView)) {
            return;
        }

        boolean editMode = AdhocManager.getInstance().editMode;
        // In edit mode the rows are left alone and the adapter is told to refresh instead.
        if (editMode) {
            this.notifyAdapterChanged(listView, callback);
            return;
        }

        AbsListView absListView = (AbsListView) listView;
        // Only rows between the first and last visible positions have child views; a rule at row
        // 12 with rows 10 to 15 visible maps to child index 12 - 10 = 2.
        int firstVisible = absListView.getFirstVisiblePosition();
        int lastVisible = absListView.getLastVisiblePosition();
        for (int i = 0; i < items.size(); ++i) {
            // Each item is cast to ChangeRule, so the list must hold ChangeRule instances or a
            // ClassCastException is thrown.
            ChangeRule bean = (ChangeRule) items.get(i);
            RowPosition position = RowPosition.fromTracker(bean);
            if (position.getRow() >= firstVisible && position.getRow() <= lastVisible) {
                int index = position.getRow() - firstVisible;
                View itemView = absListView.getChildAt(index);
                this.renderItem(itemView, bean, position, callback);
            }
        }
    }

    /**
     * Returns true when there is no adapter or a refresh was issued, and false when the view is
     * not an AbsListView or no BaseAdapter can be found.
     */
    @Override
    public boolean notifyAdapterChanged(ViewGroup listView, AdapterRenderer callback) {
        if (!this.canHandle(listView)) {
            return false;
        } else {
            AbsListView absListView = (AbsListView) listView;
            ListAdapter listAdapter = absListView.getAdapter();
            if (listAdapter == null) {
                return true;
            } else {
                BaseAdapter adapter = null;
                if (listAdapter instanceof BaseAdapter) {
                    adapter = (BaseAdapter) listAdapter;
                } else if (listAdapter instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter wrapAdapter = (HeaderViewListAdapter) listAdapter;
                    ListAdapter baseAdapter = wrapAdapter.getWrappedAdapter();
                    if (baseAdapter instanceof BaseAdapter) {
                        adapter = (BaseAdapter) baseAdapter;
                    }
                }

                if (adapter == null) {
                    return false;
                } else if (callback == null) {
                    adapter.notifyDataSetChanged();
                    return true;
                } else {
                    callback.notifyListAdapter(adapter);
                    return true;
                }
            }
        }
    }

    @Override
    public void observeAdapter(ViewGroup listView, ListGroup group, AdapterRenderer callback) {
        if (!this.canHandle(listView)) {
            return;
        }
        AbsListView absListView = (AbsListView) listView;
        ListAdapter listAdapter = absListView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Register the observer only once per view and activity.
        RenderManager holder = RenderManager.getInstance();
        Activity activity = holder.getCurrentActivity();
        boolean register = this.viewRegistry.register(activity, listView);
        if (!register) {
            return;
        }

        // The observer ignores the group and the callback; any data change just asks RenderManager
        // to re-run its last render.
        DataSetObserver listener = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                RenderManager holder = RenderManager.getInstance();
                holder.renderLast();
            }
        };
        listAdapter.registerDataSetObserver(listener);
    }

    @Override
    public void bindScrollListener(ViewGroup listView, List<ListItem> items, AdapterRenderer callback) {
        if (!this.canHandle(listView)) {
            return;
        }
        AbsListView absListView = (AbsListView) listView;
        // A listener that ReflectUtils finds already installed is updated in place rather than
        // replaced.
        AbsListScrollListener scrollListener = ReflectUtils.getScrollListener(absListView);
        if (scrollListener != null) {
            scrollListener.setRender(this);
            scrollListener.setItems(items);
            return;
        }

        AbsListScrollListener absListScrollListener = new AbsListScrollListener();
        absListScrollListener.setRender(this);
        absListScrollListener.setItems(items);
        ReflectUtils.setScrollListener(absListView, absListScrollListener);
    }

    @Override
    public boolean canHandle(View view) {
        return view != null && view instanceof AbsListView;
    }

    @Override
    public void onActivityChanged(Activity activity) {
        this.viewRegistry.clearActivity(activity);
    }

    /**
     * Walks down from the row view along the rest of the rule's path. Segments up to
     * position.getIndex() lead to the row itself, so with index 2 and a 5-segment path only
     * segments 3 and 4 are followed. RenderUtils.currentItem is left holding the last segment's
     * item when renderAll runs.
     */
    protected void renderItem(View item, ChangeRule data, RowPosition position, AdapterRenderer callback) {
        if (data == null) {
            return;
        }
        ViewPosition[] trackerPaths = data.getPositions();
        View itemView2 = item;
        for (int pathIndex = position.getIndex() + 1; pathIndex < trackerPaths.length; ++pathIndex) {
            Logger.debug("AbsListViewRenderImpl", "i = " + pathIndex);
            ViewPosition trackPath = trackerPaths[pathIndex];
            itemView2 = RenderUtils.findChildView(itemView2, trackPath);
            int itemIndex = trackPath.getCurItem();
            RenderUtils.currentItem = itemIndex;
        }

        RenderUtils.renderAll(itemView2, data, callback);
    }
}
