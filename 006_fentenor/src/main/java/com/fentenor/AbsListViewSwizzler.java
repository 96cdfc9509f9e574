/*
 * Wraps an AbsListView's adapter in a ListAdapterInterceptor that carries the row and in-row
 * changes of one MergeEntry, and records each wrapped list under its activity. swizzle either
 * swaps the bean on a list that is already wrapped or wraps it once. clear forgets an activity's
 * lists, and reset drops every bean and reverts the rows on screen. toListBean turns rule sets
 * into per-row property maps and events into group changes, with paths taken relative to the row.
 */
package com.fentenor;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts 008's ListAdapterInterceptor around a list's adapter, so rows bound later get the entry's
 * changes and recycled rows lose those of their old position. Row clicks are tracked by position
 * through the list's ItemClickTracker, clicks on views inside a row through group changes.
 */
public class AbsListViewSwizzler {

    /**
     * Weak keys by activity; clear removes an activity's entry at once.
     */
    private static final Map<Activity, List<AbsListView>> swizzled = new WeakHashMap<Activity, List<AbsListView>>();

    public static boolean isSwizzled(AbsListView listView) {
        // A list counts as wrapped only while its current adapter is an interceptor, so an adapter
        // the app sets later makes it unwrapped again.
        return listView.getAdapter() instanceof ListAdapterInterceptor;
    }

    /**
     * A list wrapped already gets the entry of this render.
     */
    public static void swizzle(Activity activity, AbsListView listView, MergeEntry entry) {
        ListAdapter adapter = (ListAdapter) listView.getAdapter();
        // A wrapped list only gets the new bean, because wrapping it again would nest one
        // interceptor in another.
        if (isSwizzled(listView)) {
            ((ListAdapterInterceptor) adapter).setListBean(toListBean(entry));
            return;
        }
        // A list with no adapter is left alone and not recorded; only a later swizzle call can
        // wrap it.
        if (adapter == null) {
            return;
        }
        ListAdapterInterceptor interceptor = new ListAdapterInterceptor(adapter) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The recycled row is reverted before the wrapped adapter binds it, so changes
                // made for its old position do not stay at the new one.
                ListViewRenderer.revertRow(convertView);
                return super.getView(position, convertView, parent);
            }
        };
        interceptor.setListBean(toListBean(entry));
        // The list then binds its rows through the interceptor.
        listView.setAdapter(interceptor);
        List<AbsListView> lists = swizzled.get(activity);
        if (lists == null) {
            lists = new ArrayList<AbsListView>();
            swizzled.put(activity, lists);
        }
        lists.add(listView);
    }

    public static void clear(Activity activity) {
        swizzled.remove(activity);
    }

    /**
     * The rows on screen are put back, and rows bound after a reset get none of the old rules.
     */
    public static void reset() {
        // A list whose adapter the app has since replaced keeps its bean untouched, but its
        // visible rows are still reverted.
        for (List<AbsListView> lists : swizzled.values()) {
            for (AbsListView listView : lists) {
                if (isSwizzled(listView)) {
                    ((ListAdapterInterceptor) listView.getAdapter()).setListBean(null);
                }
                // Only attached children are reverted here; off-screen rows are reverted in
                // getView when they are reused.
                for (int i = 0; i < listView.getChildCount(); i++) {
                    ListAdapterInterceptor.revertItems(listView.getChildAt(i));
                }
            }
        }
    }

    /**
     * A null row list or item list just adds no changes of that kind. The result holds one
     * ItemChange per rule set and one GroupChange per event whose path reaches below the row.
     */
    private static AbsListBean toListBean(MergeEntry entry) {
        List<ItemChange> items = new ArrayList<ItemChange>();
        if (entry.getRowList() != null) {
            for (RenderRuleSet set : entry.getRowList()) {
                Map<String, Object> properties = new HashMap<String, Object>();
                for (RenderProperty rule : set.getRules()) {
                    putProperty(properties, rule);
                }
                items.add(new ItemChange(ItemPosition.of(set).getRow(), pathInRow(set), properties));
            }
        }
        List<GroupChange> groups = new ArrayList<GroupChange>();
        if (entry.getItemList() != null) {
            for (RenderEvent event : entry.getItemList()) {
                int[] path = pathInRow(event);
                // An event on the row itself has an empty path and is skipped here.
                if (path.length > 0) {
                    groups.add(new GroupChange(ItemPosition.of(event).getRow(), path, event.getName()));
                }
            }
        }
        return new AbsListBean(items, groups);
    }

    /**
     * Keeps the child indexes of the steps after the row step. For example, with five positions
     * and the row step at index 2, start is 3 and the path holds the indexes of positions[3] and
     * positions[4]. If the row step is last, the path is empty.
     */
    private static int[] pathInRow(BaseBean bean) {
        PositionBean[] positions = bean.getPositions();
        int start = ItemPosition.of(bean).getIndex() + 1;
        int[] path = new int[positions.length - start];
        for (int i = 0; i < path.length; i++) {
            path[i] = positions[start + i].getIndex();
        }
        return path;
    }

    /**
     * The properties ViewChanger sets, with its value types; others are left to the renderer.
     */
    private static void putProperty(Map<String, Object> properties, RenderProperty rule) {
        String value = rule.getValue();
        switch (PropertyTypes.getType(rule.getName())) {
            case 1012:
                properties.put("text", value);
                break;
            case 1013:
            case 1000:
                // Both colour codes share this branch. The key comes from the rule name, so only a
                // rule named "textColor" sets textColor, and any other name here sets
                // backgroundColor.
                String key = rule.getName().equals("textColor") ? "textColor" : "backgroundColor";
                // A value isColor accepts goes through Color.parseColor ("#ff0000" would give
                // 0xFFFF0000). Otherwise an integer is taken as the colour int, and anything else
                // adds nothing.
                if (RenderUtils.isColor(value)) {
                    properties.put(key, Color.parseColor(value));
                } else if (RenderUtils.isInt(value)) {
                    properties.put(key, Integer.parseInt(value));
                }
                break;
            case 1002:
                // Visibility and alpha are stored only when they parse, as Integer and Float,
                // which the interceptor's map expects for those keys.
                if (RenderUtils.isInt(value)) {
                    properties.put("visibility", Integer.parseInt(value));
                }
                break;
            case 1001:
                if (RenderUtils.isFloat(value)) {
                    properties.put("alpha", Float.parseFloat(value));
                }
                break;
            default:
                break;
        }
    }
}
