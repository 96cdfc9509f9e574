/*
 * Collects rule sets and click events into MergeEntry groups keyed by each bean's key, then hands
 * each group to a subclass to render. merge fills the shared mergeData map, renderAll walks it,
 * and findListItemView follows a bean's position path from the root view to the container that
 * holds its row. Entries outlive a single merge call; clearMergeData empties their lists but keeps
 * the keys.
 */
package com.fentenor;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link AbsListView}的渲染辅助类。
 * 用来合成相同行的相同渲染规则。
 *
 * 1. 合并绑定渲染规则到listitem上，
 *
 * 2. 合并后通过listitem的位置，拿到listitem view，
 * 然后去找，listitemView/xxx存不存在，如果存在，则执行renderEntry（即为渲染这个view）
 * 存在时的具体实现，由子类来实现。
 *
 */
public abstract class ListViewRender {

    private static final String TAG = "AdhocListView";

    /**
     * Keyed by keyOf; each entry keeps rule sets in rowList and events in itemList, so one key can
     * hold both kinds.
     */
    private Map<String, MergeEntry> mergeData = new HashMap<String, MergeEntry>();

    protected void merge(List<? extends BaseBean> list) {
        if (list == null) {
            return;
        }
        for (BaseBean bean : list) {
            if (bean == null) {
                continue;
            }
            if (!bean.isValid()) {
                continue;
            }

            // Anything that is not a RenderEvent is treated as a RenderRuleSet and cast to it when
            // stored.
            final boolean isRenderEvent = (bean instanceof RenderEvent);
            String key = keyOf(bean);
            // Two rule sets and one event sharing key "k" end up as one entry with two rows and
            // one item.
            MergeEntry entry = mergeData.get(key);
            if (entry == null) {
                addNewEntry(isRenderEvent, bean, key);
            } else {
                appendToEntry(isRenderEvent, entry, bean);
            }
        }
    }

    private void addNewEntry(boolean isRenderEvent, BaseBean bean, String key) {
        MergeEntry entry = new MergeEntry();
        if (isRenderEvent) {
            List<RenderEvent> itemList = new ArrayList<RenderEvent>();
            itemList.add((RenderEvent) bean);
            entry.setItemList(itemList);
        } else {
            List<RenderRuleSet> rowList = new ArrayList<RenderRuleSet>();
            rowList.add((RenderRuleSet) bean);
            entry.setRowList(rowList);
        }
        mergeData.put(key, entry);
    }

    private void appendToEntry(boolean isRenderEvent, MergeEntry entry, BaseBean bean) {
        if (isRenderEvent) {
            List<RenderEvent> itemList = entry.getItemList();
            if (itemList == null) {
                itemList = new ArrayList<RenderEvent>();
                entry.setItemList(itemList);
            }
            // contains uses equals, so an equal bean merged again, for example by a repeated merge
            // call, is stored only once.
            if (!itemList.contains(bean)) {
                itemList.add((RenderEvent) bean);
            }
        } else{
            List<RenderRuleSet> rowList = entry.getRowList();
            if (rowList == null) {
                rowList = new ArrayList<RenderRuleSet>();
                entry.setRowList(rowList);
            }
            if (!rowList.contains(bean)) {
                rowList.add((RenderRuleSet) bean);
            }
        }
    }

    void renderAll(String activityName, View rootView) {
        for (Map.Entry<String, MergeEntry> entry : mergeData.entrySet()) {
            MergeEntry value = entry.getValue();
            // HashMap order is unspecified, and the walk stops at the first entry whose
            // renderEntry returns true.
            if (renderEntry(value, activityName, rootView)) {
                break;
            }
        }
    }

    protected abstract boolean renderEntry(MergeEntry entry, String activityName, View rootView);

    /**
     * Subclasses may override this to group beans differently; the default uses the bean's own
     * key.
     */
    protected String keyOf(BaseBean bean) {
        return bean.getKey();
    }

    protected View findListItemView(String activityName, PositionBean[] positions, View rootView) {
        if (positions == null) {
            return null;
        }
        // The first path entry must name the current activity, and entries 0 and 1 are not walked,
        // so a path of two or fewer entries yields null.
        if (!activityName.equals(positions[0].getName())) {
            return null;
        }

        if (positions.length <= 2) {
            return null;
        }

        int position = 0;
        // Finds the last index from 2 onward that has a row index; if none has one, position stays
        // 0, the walk below does not run and rootView is returned.
        for (int i = 2; i < positions.length; i++) {
            if (positions[i].getRowIndex() != -1) {
                position = i;
            }
        }

        AdhocLog.debug(TAG, "getListView position = " + position);

        int pageIndex = -1;
        View currentView = rootView;
        // Stops just before the row entry, returning the list container: for six entries with the
        // row at index 4, indexes 2 and 3 are walked. Each step gets the page index of the step
        // before it.
        for (int i = 2; i < position; i++) {
            PositionBean positionBean = positions[i];
            currentView = ViewRenderUtils.findChildView(currentView, positionBean, pageIndex, true);
            pageIndex = positionBean.getPageIndex();
            AdhocLog.debug(TAG, "for iterator i = " + i);
            if (currentView == null) {
                AdhocLog.debug(TAG, "view is null when function is end.");
            } else {
                AdhocLog.debug(TAG, "getListView -------- view name = " + currentView.getClass().getName());
            }
        }
        return currentView;
    }

    public void clearMergeData() {
        AdhocLog.verbose(TAG, "clearMergeData -------- ");
        for (Map.Entry<String, MergeEntry> entry : mergeData.entrySet()) {
            MergeEntry value = entry.getValue();
            if (value.getRowList() != null) {
                value.getRowList().clear();
            }
            if (value.getItemList() != null) {
                value.getItemList().clear();
            }
        }
    }

}
