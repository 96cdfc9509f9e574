/*
 * Renders list-row changes and binds list-row click stats under one window root. apply() caches,
 * per page path, the merged list of enabled changes and stats whose path has a row step after the
 * first step. It rebuilds that cache once RenderDataManager reports new data. For each cached item
 * it resolves the list from the steps before the row step and asks the ListRowFinder for the row
 * at the step's adapter position. It then renders a change into that row, or binds a stat's click
 * through the list.
 */
package com.fentenor;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders the changes and stats whose path enters a list row: finds the list, the row that shows
 * the adapter position, and renders or binds inside that row. The row entries of a page are merged
 * from its changes and stats once per data load.
 */
public class ChangeRenderer {

    private final ListRowFinder rowFinder;
    /**
     * Merged row items keyed by page path. Each path is merged at most once per data load, because
     * new data clears the whole map.
     */
    private final Map<String, List<Object>> merged = new HashMap<>();

    public ChangeRenderer(ListRowFinder rowFinder) {
        this.rowFinder = rowFinder;
    }

    public void apply(String path, List<ChangeItem> changes, List<StatItem> stats, View rootView) {
        // The first apply after new data empties every page's cache and marks the data old, so
        // later calls in the same load reuse their merges.
        if (RenderDataManager.getInstance().isNewData()) {
            merged.clear();
            RenderDataManager.getInstance().markAsOld();
        }
        List<Object> rowItems = merged.get(path);
        if (rowItems == null) {
            rowItems = merge(changes, stats);
            merged.put(path, rowItems);
        }
        for (Object item : rowItems) {
            PositionItem[] positions = item instanceof ChangeItem ? ((ChangeItem) item).getPositions() : ((StatItem) item).getPositions();
            int index = PositionItem.findRow(positions);
            // Arrays.copyOf with the row step's index keeps only the steps before it, so the walk
            // ends at the list itself; a row step at 5 keeps steps 0 to 4.
            View list = ViewRenderUtils.findNormalTargetView(path, rootView, Arrays.copyOf(positions, index));
            View row = rowFinder.findRow(list, positions[index].getRow());
            // A row scrolled off screen, or a target that is neither an AbsListView nor a
            // RecyclerView, yields null, and the item is skipped this pass.
            if (row == null) {
                continue;
            }
            PositionListItem listItem = new PositionListItem(index, positions[index].getRow());
            if (item instanceof ChangeItem) {
                ViewRenderUtils.renderView(row, (ChangeItem) item, listItem);
            } else {
                ViewRenderUtils.setClickListener(row, (StatItem) item, listItem, (ViewGroup) list);
            }
        }
    }

    private static List<Object> merge(List<ChangeItem> changes, List<StatItem> stats) {
        List<Object> rowItems = new ArrayList<>();
        for (int i = 0; changes != null && i < changes.size(); i++) {
            ChangeItem change = changes.get(i);
            // findRow returns -1 for a path without a row step and 0 for one whose first step is a
            // row step; both fail "> 0" and are left out.
            if (!change.isDisabled() && PositionItem.findRow(change.getPositions()) > 0) {
                rowItems.add(change);
            }
        }
        for (int i = 0; stats != null && i < stats.size(); i++) {
            if (PositionItem.findRow(stats.get(i).getPositions()) > 0) {
                rowItems.add(stats.get(i));
            }
        }
        return rowItems;
    }
}
