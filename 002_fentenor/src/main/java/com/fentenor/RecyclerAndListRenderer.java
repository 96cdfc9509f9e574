/*
 * Attaches click tracking to the rows of list-like views described by merged EventBinding groups.
 * renderView feeds the bindings into the ListViewMerger machinery. handleGroup finds the list,
 * picks the AbsListView or RecyclerView position renderer, registers its observer and scroll
 * listener, then renders the visible rows at once. renderVisibleItems is also called back from
 * those observers and listeners; it walks each visible binding's path to its target view and
 * installs a click listener or an item-click wrapper. Each position renderer holds a reference
 * back to this object.
 */
package com.fentenor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.List;

public class RecyclerAndListRenderer extends ListViewMerger {
    private PositionRenderer listViewRender;
    private PositionRenderer recyclerRender;

    public RecyclerAndListRenderer() {
        this.listViewRender = new AbsListPositionRenderer(this);
        this.recyclerRender = new RecyclerPositionRenderer(this);
    }

    public void renderView(String clickPath, View parentView, EventBinding[] bindings) {
        // Merged state is not cleared first, and the callback is null with no reset.
        this.mergeItems(bindings, clickPath, parentView, null, false);
    }

    @Override
    protected boolean handleGroup(ListGroup group, String clickPath, View parentView, AdapterRenderer callback, boolean isResetRender) {
        List eventBeans = group.getItems();
        if (eventBeans != null && !eventBeans.isEmpty()) {
            // The first binding's path locates the list for the whole group.
            EventBinding firstBean = (EventBinding) eventBeans.get(0);
            ViewPosition[] trackerPaths = firstBean.getPositions();
            View trackedListView = this.findListView(clickPath, trackerPaths, parentView);
            PositionRenderer render = pickRender(trackedListView);
            if (render == null) {
                return false;
            } else {
                // pickRender returns non-null only for a ViewGroup, so this cast holds.
                ViewGroup listParentView = (ViewGroup) trackedListView;
                render.registerObserver(listParentView, group);
                render.bindItems(listParentView, eventBeans);
                renderVisibleItems(eventBeans, listParentView);
                // Returns false in every case, whether or not a renderer was found.
                return false;
            }
        } else {
            return false;
        }
    }

    public void renderVisibleItems(List<ListItem> items, ViewGroup listView) {
        if (items == null) {
            return;
        }
        boolean editMode = AdhocManager.getInstance().editMode;
        if (editMode) {
            // No tracking is attached while edit mode is on.
            return;
        }
        PositionRenderer render = this.pickRender(listView);
        if (render == null) {
            return;
        }
        int firstVisible;
        try {
            // The RecyclerView renderer throws on an invalid bound while the AbsListView renderer
            // returns the raw value, so the isNoPosition check below still covers lists.
            firstVisible = render.getFirstPosition(listView);
        } catch (Throwable e) {
            Logger.logThrowable(e);
            return;
        }

        int lastVisible;
        try {
            lastVisible = render.getLastPosition(listView);
        }catch (Throwable e){
            Logger.logThrowable(e);
            return;
        }
        if (ViewUtils.isNoPosition(firstVisible) || ViewUtils.isNoPosition(lastVisible)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            EventBinding bean = (EventBinding) items.get(i);
            RowPosition position = RowPosition.fromTracker(bean);
            // A binding at row 7 with rows 5 to 9 visible uses child 7 - 5 = 2.
            if (position.getRow() >= firstVisible && position.getRow() <= lastVisible) {
                int childIdx = position.getRow() - firstVisible;
                View childView = listView.getChildAt(childIdx);
                applyStatPath(childView, bean, position);
            }
        }
    }

    // Walks the remaining path segments below the row to reach the tracked view.
    private void applyStatPath(View itemView, EventBinding eventBinding, RowPosition rowPosition) {
        ViewPosition[] statPaths = eventBinding.getPositions();
        View itemViewNew = itemView;
        // Starts one segment past the row's index; RenderUtils.currentItem ends up holding the
        // last segment's item.
        for (int i = rowPosition.getIndex() + 1; i < statPaths.length; ++i) {
            Logger.debug("ListViewStat", "i = " + i);
            ViewPosition trackPath = statPaths[i];
            itemViewNew = RenderUtils.findChildView(itemViewNew, trackPath);
            RenderUtils.currentItem = trackPath.getCurItem();
        }
        trackClick(itemViewNew, eventBinding, RenderManager.getInstance().getCurrentActivity());
    }

    private void trackClick(View itemView, EventBinding beanItem, Activity activity) {
        if (itemView == null) {
            return;
        }
        View leafView = ViewFinder.findClickableView(itemView);
        // When the clickable view found is an AdapterView, its item click listener is wrapped
        // instead of a plain click listener being created.
        if (leafView instanceof AdapterView) {
            ViewFinder.wrapItemClickListener((AdapterView) leafView, beanItem);
            return;
        }

        Context context = AdhocTracker.sAdhocContext;
        View.OnClickListener clickListener = ReflectUtils.createClickListener(context, leafView, beanItem.getEventName());
        // The created listener is stored in RenderManager's click listener collection under the
        // current activity and the binding.
        RenderManager.getInstance().getClickListeners().addListener(activity, beanItem, clickListener);
    }

    public void clearActivity(Activity activity) {
        this.recyclerRender.clearActivity(activity);
        this.listViewRender.clearActivity(activity);
    }

    private PositionRenderer pickRender(View trackedListView) {
        if (trackedListView == null) {
            return null;
        } else if (!(trackedListView instanceof ViewGroup)) {
            return null;
        } else {
            // AbsListView is checked before RecyclerView; a view that neither renderer accepts
            // yields null.
            if (this.listViewRender.accepts(trackedListView)) {
                return this.listViewRender;
            } else {
                return this.recyclerRender.accepts(trackedListView) ? this.recyclerRender : null;
            }
        }
    }
}
