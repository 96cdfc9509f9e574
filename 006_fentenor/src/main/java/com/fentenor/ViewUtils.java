package com.fentenor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.List;

/**
 * Listener, adapter and pager access that the framework does not offer, through reflection.
 */
public class ViewUtils {

    public static Adapter getAdapter(AbsListView listView) {
        return listView.getAdapter();
    }

    public static void notifyAdapter(RecyclerView recyclerView) {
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
        listView.setOnScrollListener(listener);
    }

    @SuppressWarnings("deprecation")
    public static void setListener(ViewGroup recyclerView, RecyclerViewScrollListener listener) {
        ((RecyclerView) recyclerView).setOnScrollListener(listener);
    }

    public static void collectClassNames(Class<?> clazz, List<String> names) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            names.add(c.getName());
        }
    }

    /**
     * The object (page view or fragment) the ViewPager holds for the page position, or null.
     */
    public static Object findPagerObject(View pager, int position) throws IllegalAccessException {
        Class<?> pagerClass = pager.getClass();
        while (!pagerClass.getName().equals("android.support.v4.view.ViewPager")) {
            pagerClass = pagerClass.getSuperclass();
        }
        try {
            List<?> items = (List<?>) ReflectUtils.readField(pagerClass, pager, "mItems");
            for (Object item : items) {
                if ((Integer) ReflectUtils.readField(item.getClass(), item, "position") == position) {
                    return ReflectUtils.readField(item.getClass(), item, "object");
                }
            }
        } catch (NoSuchFieldException e) {
            AdhocLog.error(e);
        }
        return null;
    }

    public static TrackingClickListener backgroundRevertFor(View view, String eventName) {
        return TrackingClickListener.wrap(view, eventName);
    }
}
