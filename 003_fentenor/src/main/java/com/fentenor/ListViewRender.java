/*
 * Groups incoming change specs by list and finds each list view from the path of its group's first
 * entry. Each list is hooked once with an adapter data-set observer and with a reused scroll
 * listener wrapper that is handed this renderer and the group's entries. Changes are applied only
 * to rows now on screen: each spec's binding position gives the adapter row, and the rest of its
 * path is walked inside that row to reach the target child. When the adapter reports a data
 * change, the visible rows are rendered again and the last JSON is re-rendered.
 */
package com.fentenor;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies change specs to the rows of list views. Specs are grouped by list, so each list gets one
 * scroll listener wrapper and at most one data-set observer.
 */
public class ListViewRender extends AbstractRender {
    /**
     * This map is a field and is not cleared in this class, so each render also visits groups that
     * were merged on earlier calls.
     */
    Map<String, ListStatGroup> mergedGroups = new HashMap<>();

    public void renderListView(final String path, final ChangeSpec[] specs, View rootView, final ViewChangeApplier changeApplier) {

        mergeGroups(mergedGroups, specs);
        AdhocLog.debug("ListViewRender", "It will to be cycle.Map size = " + mergedGroups.size());
        for (Map.Entry<String, ListStatGroup> entry : mergedGroups.entrySet()) {
            ListStatGroup listStatGroup = entry.getValue();
            final List<ListEntry> listEntries = listStatGroup.getEntries();
            if (listEntries == null || listEntries.isEmpty()) {
                continue;
            }
            AdhocLog.info("ListViewRender", "After merge bean size = " + listEntries.size());
            // All entries of a group share one list, so the first entry's path is enough to locate
            // it.
            View view = findView(path, listEntries.get(0).getPath(), rootView);
            if (view == null) {
                continue;
            }

            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                registerAdapterObserver(listStatGroup, absListView, listEntries, changeApplier);
                // A wrapper that is already bound is reused, so repeated renders replace its
                // entries instead of stacking new listeners.
                ScrollListenerWrapper bound = ListViewBinder.getScrollListenerWrapper(absListView);
                final ScrollListenerWrapper wrapper = bound != null ? bound : new ScrollListenerWrapper();
                wrapper.setRender(this);
                wrapper.setEntries(listEntries);
                ListViewBinder.bind(absListView, wrapper);
                renderVisibleItems(listEntries, absListView, changeApplier);
            }
        }
    }

    /**
     * Returns false on every path, so renderVisibleItems never stops at this check.
     */
    private boolean canUpdateAdapter(AbsListView absListView) {
        if (!RenderCoordinator.getInstance().resetMode) {
            return false;
        }

        return false;
    }

    public void renderVisibleItems(final List<ListEntry> listEntries, final AbsListView absListView, ViewChangeApplier changeApplier) {
        if (listEntries == null) {
            return;
        }

        if (canUpdateAdapter(absListView)) {
            return;
        }

        // Rows are addressed by adapter position, and the child index is that position minus the
        // first visible one. Example: if the first visible row is 10 and the last is 15, a spec
        // bound to position 12 uses getChildAt(2), and one bound to position 16 is skipped.
        int firstVisiblePosition = absListView.getFirstVisiblePosition();
        int lastVisiblePosition = absListView.getLastVisiblePosition();

        for (int i = 0; i < listEntries.size(); i++) {
            // Each entry is cast to ChangeSpec. An entry of any other type would throw
            // ClassCastException here.
            ChangeSpec spec = (ChangeSpec) listEntries.get(i);
            BindingPosition bp = BindingPosition.from(spec);

            if (bp.getPosition() < firstVisiblePosition || bp.getPosition() > lastVisiblePosition) {
                continue;
            }

            final View childView = absListView.getChildAt(bp.getPosition() - firstVisiblePosition);
            //当listview数据改变的时候，只能更新当前可见的
            applyRemainingProperties(childView, spec, bp, changeApplier);
        }
    }

    /**
     * 从绑定位置之后的节点逐级找到目标子View，再应用修改
     */
    private void applyRemainingProperties(View view, ChangeSpec spec, BindingPosition bp, ViewChangeApplier changeApplier) {
        if (spec == null) {
            return;
        }
        ChildNode[] childNodes = spec.getPath();

        // The walk starts one past the binding node, because the row view already stands for that
        // node.
        for (int i = bp.getNodeIndex() + 1; i < childNodes.length; i++) {
            AdhocLog.debug("ListViewRender", "i = " + i);
            ChildNode node = childNodes[i];
            view = DrawableUtils.findChild(view, node);
            // This value is overwritten at every step, so after the loop it holds the value of the
            // last node walked.
            DrawableUtils.lastValue = node.getValue();
        }

        DrawableUtils.applyChange(view, spec, changeApplier);
    }

    protected void registerAdapterObserver(ListStatGroup listStatGroup, final AbsListView absListView, final List<ListEntry> listEntries, final ViewChangeApplier changeApplier) {
        // Registers one observer per group. The flag is set only after a successful registration,
        // so a list that has no adapter yet is tried again on the next render.
        if (listStatGroup.isObserverRegistered()) {
            return;
        }

        if (absListView == null) {
            return;
        }

        final Adapter adapter = absListView.getAdapter();
        if (adapter == null) {
            return;
        }
        DataSetObserver dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                AdhocLog.debug("ListViewRender", "setAbsListObserable");
                // Only the rows visible at the moment of the data change are updated. Rows
                // scrolled into view afterwards are not touched by this call.
                renderVisibleItems(listEntries, absListView, changeApplier);
                RenderManager.getInstance().renderLastJson();
            }
        };
        adapter.registerDataSetObserver(dataSetObserver);
        listStatGroup.setObserverRegistered(true);
    }

}
