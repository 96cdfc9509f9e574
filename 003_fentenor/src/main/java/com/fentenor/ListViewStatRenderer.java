/*
 * Adds click tracking to rows of AbsListView lists named in event bindings. The bindings are
 * merged into groups. For each group, the first entry's path locates the list, an adapter
 * DataSetObserver and a ScrollListenerWrapper are installed, and applyStatValues gives listeners
 * to the visible rows whose positions match a binding. The observer reapplies the bindings after
 * each adapter data change, so visible rows are bound again after a refresh. Every listener is
 * recorded in RenderManager's click registry under the current activity.
 */
package com.fentenor;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.List;
import java.util.Map;

public class ListViewStatRenderer extends AbstractRender {

    /**
     * 合并统计项分组, 并为每组对应的 AbsListView 设置统计.
     */
    public void collectListViewStats(String activityName, View rootView, EventBinding[] bindings) {
        mergeGroups(mergedGroups, bindings);

        AdhocLog.debug("ListViewStat", "setStats" + " -------- " + "activity name = "
                + activityName);

        for (Map.Entry<String, ListStatGroup> groupEntry : mergedGroups.entrySet()) {
            ListStatGroup listStatGroup = groupEntry.getValue();
            List<ListEntry> entries = listStatGroup.getEntries();
            // A group with no entries has nothing to bind and is skipped.
            if (entries == null || entries.isEmpty())
                continue;

            AdhocLog.debug("ListViewStat", "ListViewStat after merge size = " + entries.size());

            // Only the first entry's path is used to find the list for the whole group.
            EventBinding binding = (EventBinding) entries.get(0);

            View target = findView(activityName, binding.getPath(), rootView);
            if (target == null)
                continue;
            // A path that resolves to a view that is not a list skips the group without logging.
            if (!(target instanceof AbsListView)) {
                continue;
            }

            AbsListView listView = (AbsListView) target;

            // Because the registered flag stays false when the list has no adapter yet, the
            // observer is tried again on the next pass.
            registerDataObserver(listStatGroup, listView, entries);

            // Reuses an existing wrapper so the wrapper is installed only once per list.
            ScrollListenerWrapper wrapper = ListViewBinder.getScrollListenerWrapper(listView);
            if (wrapper != null) {
                wrapper.setRenderer(this);
                wrapper.setEntries(entries);
                // Adapter 不为空的时候立刻应用这个变化
                applyStatValues(entries, listView);
                continue;
            }
            wrapper = new ScrollListenerWrapper();
            wrapper.setRenderer(this);
            wrapper.setEntries(entries);

            // 设置 ListView 的 追踪 Adapter
            ListViewBinder.bind(listView, wrapper);
            applyStatValues(entries, listView);
        }
    }

    public void applyStatValues(final List<ListEntry> entries, final AbsListView listView) {
        AdhocLog.debug("ListViewStat", "setStatValue" + " -------- ");
        if (entries == null) {
            return;
        }

        // A reset pass binds no listeners.
        if (RenderCoordinator.getInstance().resetMode) {
            return;
        }

        AdhocLog.debug("ListViewStat", "setStatValue" + " --------1111 ");

        // Only rows from firstVisible to lastVisible have child views. For example, with
        // firstVisible 10 and lastVisible 15, a binding at position 12 uses getChildAt(2), and a
        // binding at position 20 is skipped.
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();

        for (int i = 0; i < entries.size(); i++) {
            final EventBinding binding = (EventBinding) entries.get(i);
            BindingPosition bindingPosition = BindingPosition.from(binding);

            int position = bindingPosition.getPosition();
            if (position < firstVisible)
                continue;

            if (position > lastVisible) {
                continue;
            }

            View child = listView.getChildAt(position - firstVisible);

            // The current activity is read at bind time; if it is null, the registry's register
            // ignores the listener.
            bindClick(child, binding, RenderManager.getInstance().getCurrentActivity());
        }
    }

    private void bindClick(View child, EventBinding binding, Activity activity) {
        // getChildAt can return null, so a missing row is skipped.
        if (child == null) {
            return;
        }
        View.OnClickListener listener = ListViewBinder.createClickListener(
                AdhocTracker.sAdhocContext, child, binding.getEventName());
        RenderManager.getInstance().getClickRegistry().register(activity, binding, listener);
    }

    protected void registerDataObserver(ListStatGroup listStatGroup, final AbsListView listView,
        final List<ListEntry> entries) {
        // The flag on the group stops a second observer from being added to the same adapter.
        if (listStatGroup.isObserverRegistered())
            return;

        if (listView == null)
            return;

        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                AdhocLog.info("ListViewStat", "setAbsListObserable");
                // Every data change rebinds the visible rows, using the entries list captured when
                // the observer was registered.
                applyStatValues(entries, listView);
            }
        };

        listAdapter.registerDataSetObserver(observer);

        listStatGroup.setObserverRegistered(true);
    }
}
