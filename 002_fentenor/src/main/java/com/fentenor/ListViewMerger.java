/*
 * Groups list items by key across calls and then offers each group to a subclass for rendering.
 * mergeItems adds mergeable items to the shared itemGroups map, one group per key with no repeated
 * item, and then cycleMerged walks the map until handleGroup reports it is done. findListView
 * follows a recorded position path from a root view down to the list view, updating the shared
 * RenderUtils.currentItem along the way. The map lives until clearMerged empties it, and the three
 * methods that touch it are synchronized on the instance.
 */
package com.fentenor;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ListViewMerger {
    private Map<String,ListGroup> itemGroups = new HashMap<String,ListGroup>();

    protected synchronized void mergeItems(ListItem[] items,final String activityName,
                                           final View root,AdapterRenderer cb,boolean reset) {

        for (ListItem item : items) {
            if (item == null) {
                continue;
            }

            Logger.debug("AdhocListView",reset + "combineListViewChangeItems -------- " + item.toString());

            // With reset set, no item is added, so the cycle that follows runs only over groups
            // merged by earlier calls.
            if (!item.isMergeable() || reset) {
                continue;
            }

            String key = keyOf(item);
            ListGroup group = itemGroups.get(key);

            if (group == null) {
                group = new ListGroup();
                List<ListItem> l = new ArrayList<ListItem>();
                l.add(item);
                group.setItems(l);
                itemGroups.put(key,group);
            } else {
                List<ListItem> l = group.getItems();
                if (l == null) {
                    l = new ArrayList<ListItem>();
                }
                // Duplicates are found with List.contains, so ListItem.equals decides whether an
                // item is already present.
                if (!l.contains(item)) {
                    l.add(item);
                }
            }
        }

        cycleMerged(activityName,root,cb,reset);
    }

    private synchronized void cycleMerged(String activityName,View root,AdapterRenderer cb,boolean reset) {
        Logger.logInfoLong("AdhocListView","It will to be cycle.Map size = " + itemGroups.size());
        Iterator<Map.Entry<String,ListGroup>> it = itemGroups.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String,ListGroup> entry = it.next();
            ListGroup group = entry.getValue();
            // The first group for which handleGroup returns true stops the walk; HashMap iteration
            // order decides which groups are offered before it.
            if (handleGroup(group,activityName,root,cb,reset)) {
                break;
            }
        }
    }

    /**
     *
     * @param group 同一个key下合并的列表项
     * @param activityName activity name
     * @param root root view
     * @param cb callback
     * @param reset reset
     * @return true 时不再处理后续的group
     */
    protected abstract boolean handleGroup(ListGroup group,String activityName,
                                            View root,AdapterRenderer cb,boolean reset);

    protected String keyOf(ListItem v) {
        return v.getKey();
    }

    protected View findListView(String activityName,ViewPosition[] positionPath,View view) {
        if (positionPath == null) {
            return null;
        }

        String name = positionPath[0].getActivity();

        Logger.logInfoLong("AdhocListView","activityName = " + name +
                "\nname = " + activityName +
                "\nbeans.length = " + positionPath.length);
        if (!activityName.equals(name)) {
            return null;
        }
        if (positionPath.length <= 2) {
            return null;
        }

        // len becomes the first index from 2 on whose row is not -1, and the descent stops just
        // before that node. If no such index exists, len stays 0, the descent loop does not run,
        // and the given view is returned unchanged.
        int len = 0;
        for (int i = 2;i < positionPath.length;i++) {
            if (positionPath[i].getRow() != -1) {
                len = i;
                break;
            }
        }
        Logger.logInfoLong("AdhocListView","getListView position = " + len);

        RenderUtils.currentItem = -1;

        for (int i = 2;i < len;i++) {
            ViewPosition pt = positionPath[i];
            view = RenderUtils.findChildView(view,pt);
            RenderUtils.currentItem = pt.getCurItem();
            Logger.logInfoLong("AdhocListView","set current item " + RenderUtils.currentItem);
        }

        Logger.debug("AdhocListView","getListView: ");
        if (view == null) {
            Logger.logInfoLong("AdhocListView","view is null when function is end.");
        }
        return view;
    }

    public synchronized void clearMerged() {
        Logger.debug("AdhocListView","clearMergeData -------- ");
        itemGroups.clear();
    }
}
