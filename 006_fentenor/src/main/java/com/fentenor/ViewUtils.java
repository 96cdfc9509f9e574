/*
 * Static helpers for list views: adapter access and refresh, reading a view's click or scroll
 * listener, setting scroll listeners, and wrapping a view in a TrackingClickListener. The scroll
 * listeners are read from the framework's private fields through ReflectUtils.
 */
package com.fentenor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Listener and adapter access that the framework does not offer, through reflection.
 */
public class ViewUtils {

    public static Adapter getAdapter(AbsListView listView) {
        return listView.getAdapter();
    }

    public static void notifyAdapter(RecyclerView recyclerView) {
        // A list with no adapter has nothing to notify.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The click listener: the item click listener of an AdapterView, else the view's own.
     */
    public static Object getListener(View view) {
        if (view instanceof AdapterView) {
            return ((AdapterView<?>) view).getOnItemClickListener();
        }
        return ViewChanger.getOnClickListener(view);
    }

    public static Object getScrollListener(View view) {
        try {
            // Any view that is not an AbsListView is read as a RecyclerView; a failed read is
            // logged and gives null, so callers must accept null.
            if (view instanceof AbsListView) {
                return ReflectUtils.readField(AbsListView.class, view, "mOnScrollListener");
            }
            return ReflectUtils.readField(RecyclerView.class, view, "mScrollListener");
        } catch (ReflectiveOperationException e) {
            AdhocLog.error(e);
            return null;
        }
    }

    public static void setListener(AbsListView listView, AbsListViewScrollListener listener) {
        // An AbsListView keeps one scroll listener, so this replaces the one the app set.
        listView.setOnScrollListener(listener);
    }

    /**
     * The cast throws ClassCastException for a ViewGroup that is not a RecyclerView.
     */
    @SuppressWarnings("deprecation")
    public static void setListener(ViewGroup recyclerView, RecyclerViewScrollListener listener) {
        ((RecyclerView) recyclerView).setOnScrollListener(listener);
    }

    public static TrackingClickListener backgroundRevertFor(View view, String eventName) {
        return TrackingClickListener.wrap(view, eventName);
    }
}
