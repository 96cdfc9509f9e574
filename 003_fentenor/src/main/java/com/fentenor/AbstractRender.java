package com.fentenor;

import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups list-row entries by the list view their path leads through, and finds that list view.
 */
public abstract class AbstractRender {

    /**
     * List groups keyed by the path leading to their list view.
     */
    Map<String, ListStatGroup> mergedGroups = new HashMap<>();

    /**
     * Skips null and invalid entries and those outside lists; an entry of the same path replaces
     * the one merged before.
     */
    protected void mergeGroups(Map<String, ListStatGroup> groups, ListEntry[] entries) {
        // A null array is treated as empty.
        for (int i = 0; entries != null && i < entries.length; i++) {
            ListEntry entry = entries[i];
            if (entry == null || entry.isInvalid()) {
                continue;
            }
            int rowNode = BindingPosition.from(entry).getNodeIndex();
            // A negative node index means the entry is not inside a list, so it is skipped.
            if (rowNode < 0) {
                continue;
            }
            StringBuilder key = new StringBuilder();
            // The key is the activity/index pairs of the nodes before the row node, e.g.
            // "A/0;A/2;". Entries in rows 1 and 5 of the same list share a key.
            for (int n = 0; n < rowNode; n++) {
                key.append(entry.getPath()[n].getActivity()).append('/').append(entry.getPath()[n].getIndex()).append(';');
            }
            ListStatGroup group = groups.get(key.toString());
            if (group == null) {
                group = new ListStatGroup();
                groups.put(key.toString(), group);
            }
            List<ListEntry> list = group.getEntries();
            // An entry equal to one already in the group takes its place, keeping the group's
            // order.
            int index = list.indexOf(entry);
            if (index >= 0) {
                list.set(index, entry);
            } else {
                list.add(entry);
            }
        }
    }

    /**
     * The list view: the node before the first node that has a row.
     */
    protected View findView(String activity, ChildNode[] nodes, View root) {
        int rowNode = BindingPosition.rowNodeOf(nodes);
        // Keeps the nodes up to the list view and leaves out the row node. Returns null when no
        // node has a row.
        return rowNode < 0 ? null : DrawableUtils.findTargetView(activity, root, Arrays.copyOf(nodes, rowNode));
    }
}
