/*
 * Merges incoming rule sets and events and passes each group's list container to a
 * MergeEntryListener.
 */
package com.fentenor;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MergedListRender extends ListViewRender {
    private MergeEntryListener entryListener;

    public MergedListRender(MergeEntryListener entryListener) {
        this.entryListener = entryListener;
    }

    public void renderMerged(String activityName, List<RenderRuleSet> renderRuleSets,
                              List<RenderEvent> renderEvents, View rootView) {
        // When the new-data flag is set, groups from earlier data are emptied before merging, so
        // new data replaces rather than appends; markOld follows the clear.
        if (RenderDataManager.getInstance().isNewDataFlag()) {
            clearMergeData();
            RenderDataManager.getInstance().markOld();
        }
        merge(renderRuleSets);
        merge(renderEvents);
        renderAll(activityName, rootView);
    }

    @Override
    protected boolean renderEntry(MergeEntry entry, String activityName, View rootView) {
        List<? extends BaseBean> rowList = entry.getRowList();
        if (rowList == null || rowList.isEmpty()) {
            rowList = entry.getItemList();
        }

        if (rowList == null || rowList.isEmpty()) {
            return false;
        }

        // Only the first bean's path is used to locate the container for the whole entry.
        BaseBean sampleSet = rowList.get(0);
        View view = findListItemView(activityName, sampleSet.getPositions(), rootView);
        if (!(view instanceof ViewGroup)) {
            return false;
        }

        entryListener.onEntry((ViewGroup) view, entry);
        // Returns false on every path, so renderAll visits every entry.
        return false;
    }
}
