/*
 * Dispatches ListViewListener calls to one of two delegates: the primary when it can handle the
 * view, otherwise the fallback. createDefault pairs the AbsListView renderer with the RecyclerView
 * renderer. Views that neither delegate accepts are ignored: void calls return quietly and
 * notifyAdapterChanged returns false. Activity changes go to both delegates, because each keeps
 * its own observer registry.
 */
package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CompositeListRender implements ListViewListener {
    private ListViewListener primaryRender;
    private ListViewListener fallbackRender;

    public CompositeListRender(ListViewListener prime, ListViewListener second) {
        this.primaryRender = prime;
        this.fallbackRender = second;
    }


    /**
     * The AbsListView renderer is primary and the RecyclerView renderer is the fallback.
     */
    public static ListViewListener createDefault() {
        ListViewListener list = new AbsListViewRenderer();
        ListViewListener recycle = new RecyclerViewRenderer();
        return new CompositeListRender(list, recycle);
    }

    @Override
    public void onGroupChanged(ViewGroup listView, ListGroup group, AdapterRenderer callback) {
        Logger.logInfoLong("ListRenderImpl", "handleDataItem: ");
        ListViewListener render = pickRender(listView);
        if (render == null) {
            return;
        }
        // The three steps are run here instead of calling the delegate's onGroupChanged, whose
        // RecyclerView version is empty; this order binds the scroll listener before the observer,
        // the reverse of AbsListViewRenderer.onGroupChanged.
        List<ListItem> items = group.getItems();
        render.bindScrollListener(listView, items, callback);
        render.observeAdapter(listView, group, callback);

        render.onItemsChanged(listView, items, callback);
    }

    @Override
    public void onItemsChanged(ViewGroup listView, List<ListItem> items, AdapterRenderer callback) {
        Logger.logInfoLong("ListRenderImpl", "setListValue -------- ");
        // A null item list stops here, before any delegate is asked.
        if (items == null) {
            return;
        }
        ListViewListener render = pickRender(listView);
        if (render == null) {
            return;
        }
        render.onItemsChanged(listView, items, callback);
    }

    @Override
    public boolean notifyAdapterChanged(ViewGroup listView, AdapterRenderer callback) {
        ListViewListener render = pickRender(listView);
        if (render == null) {
            return false;
        }
        return render.notifyAdapterChanged(listView, callback);
    }

    @Override
    public void observeAdapter(ViewGroup listView, ListGroup group, AdapterRenderer callback) {
        ListViewListener render = pickRender(listView);
        if (render == null) {
            return;
        }
        render.observeAdapter(listView, group, callback);
    }

    @Override
    public void bindScrollListener(ViewGroup listView, List<ListItem> items, AdapterRenderer callback) {
        ListViewListener render = pickRender(listView);
        if (render == null) {
            return;
        }
        render.bindScrollListener(listView, items, callback);
    }

    @Override
    public boolean canHandle(View viewGroup) {
        // True when either delegate accepts the view; pickRender uses this to return null for
        // unsupported views.
        return this.primaryRender.canHandle(viewGroup) || this.fallbackRender.canHandle(viewGroup);
    }

    @Override
    public void onActivityChanged(Activity activity) {
        this.primaryRender.onActivityChanged(activity);
        this.fallbackRender.onActivityChanged(activity);
    }


    /**
     * The primary wins when both delegates accept the view; the result is null when neither does.
     */
    private ListViewListener pickRender(ViewGroup v) {
        if (!this.canHandle(v)) {
            return null;
        } else {
            if (this.primaryRender.canHandle(v)) {
                return this.primaryRender;
            } else {
                return this.fallbackRender.canHandle(v) ? this.fallbackRender : null;
            }
        }
    }
}
