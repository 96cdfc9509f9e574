/*
 * Callbacks through which list renderers apply a rule to a row view, refresh an adapter and queue
 * the idle step that ends a render.
 */
package com.fentenor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * 针对ListView和RecyclerView的情况，设置收尾的渲染工作
 */
public interface AdapterRenderer {

    void applyChange(View view, ChangeRule rule);

    void notifyListAdapter(BaseAdapter adapter);

    void notifyRecyclerAdapter(RecyclerView.Adapter adapter);

    void scheduleIdleRender();
}
