/*
 * Hooks each RecyclerView once and keeps its latest MergeEntry in a weak map. The attach listener
 * reads that map each time a child attaches, so a later swizzle or reset changes what rows get
 * without adding another listener. On attach, each rule set and event whose last row step names
 * the child's adapter position is rendered onto it. On detach, ListViewRenderer.revertRow puts the
 * child back.
 */
package com.fentenor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Renders the current entry's rules and events on each row a RecyclerView binds and attaches
 * later, and puts back a row view's rules when it leaves the window.
 */
public class RecyclerViewSwizzler {

    /**
     * Weak keys let a destroyed activity and its lists be collected; clear drops an activity's
     * entry sooner.
     */
    private static final Map<Activity, List<RecyclerView>> swizzled = new WeakHashMap<Activity, List<RecyclerView>>();
    private static final Map<RecyclerView, MergeEntry> entries = new WeakHashMap<RecyclerView, MergeEntry>();

    public static boolean isSwizzled(RecyclerView recyclerView) {
        // A linear scan over every activity's hooked lists.
        for (List<RecyclerView> lists : swizzled.values()) {
            if (lists.contains(recyclerView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A list hooked already gets the entry of this render.
     */
    public static void swizzle(Activity activity, final RecyclerView recyclerView, MergeEntry entry) {
        entries.put(recyclerView, entry);
        if (isSwizzled(recyclerView)) {
            return;
        }
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                // The entry is looked up on each attach rather than captured, so it is the latest
                // one stored, or null after reset.
                renderRow(row, recyclerView.getChildAdapterPosition(row), entries.get(recyclerView));
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
                ListViewRenderer.revertRow(row);
            }
        });
        List<RecyclerView> lists = swizzled.get(activity);
        if (lists == null) {
            lists = new ArrayList<RecyclerView>();
            swizzled.put(activity, lists);
        }
        lists.add(recyclerView);
    }

    public static void clear(Activity activity) {
        swizzled.remove(activity);
    }

    /**
     * Rows attached after a reset get none of the old rules.
     */
    public static void reset() {
        entries.clear();
    }

    private static void renderRow(View row, int position, MergeEntry entry) {
        if (entry == null) {
            return;
        }
        if (entry.getRowList() != null) {
            for (RenderRuleSet set : entry.getRowList()) {
                ItemPosition itemPosition = ItemPosition.of(set);
                // For example, a set whose last row step has row 4 renders only on the child at
                // adapter position 4.
                if (itemPosition.getRow() == position) {
                    ViewRenderUtils.renderListView(row, set, itemPosition);
                }
            }
        }
        if (entry.getItemList() != null) {
            for (RenderEvent event : entry.getItemList()) {
                ItemPosition itemPosition = ItemPosition.of(event);
                if (itemPosition.getRow() == position) {
                    ViewRenderUtils.renderListItem(row, event, itemPosition);
                }
            }
        }
    }
}
