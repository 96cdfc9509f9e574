package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Receives list-view change events; canHandle decides whether the listener takes part.
 */
public interface ListViewListener {
    /**
     * 确认能否操作
     * @param root 被更改的view
     * @return true / false
     */
    boolean canHandle(View root);

    /**
     * @param root 根布局
     * @param callback 回调接口
     * @return <code> true / false </code>
     */
    boolean notifyAdapterChanged(ViewGroup root,AdapterRenderer callback);

    /**
     * @param root direct root
     * @param item listviewItem
     * @param callback callback
     */
    void onItemsChanged(ViewGroup root,List<ListItem> item,AdapterRenderer callback);
    /**
     * Installs the scroll listener that renders the items again once scrolling stops.
     */
    void bindScrollListener(ViewGroup root,List<ListItem> items,AdapterRenderer callback);

    /**
     * @param root direct root
     * @param group g
     * @param callback callback
     */
    void onGroupChanged(ViewGroup root,ListGroup group,AdapterRenderer callback);
    /**
     * Registers, once per view and activity, an adapter observer that renders the last config
     * again when the data changes.
     */
    void observeAdapter(ViewGroup root,ListGroup group,AdapterRenderer callback);

    void onActivityChanged(Activity a);
}
