package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Receives list-view change events; canHandle and canMerge decide whether the listener takes part.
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
    boolean canMerge(ViewGroup root,AdapterRenderer callback);

    /**
     * @param root direct root
     * @param item listviewItem
     * @param callback callback
     */
    void onItemsChanged(ViewGroup root,List<ListItem> item,AdapterRenderer callback);
    /**
     * Counterpart of onItemsChanged, called for items whose changes are removed.
     */
    void onItemsRemoved(ViewGroup root,List<ListItem> nid,AdapterRenderer callback);

    /**
     * @param root direct root
     * @param group g
     * @param callback callback
     */
    void onGroupChanged(ViewGroup root,ListGroup group,AdapterRenderer callback);
    /**
     * Counterpart of onGroupChanged, called for a merged group whose changes are removed.
     */
    void onGroupRemoved(ViewGroup root,ListGroup group,AdapterRenderer callback);

    void onActivityChanged(Activity a);
}
