/*
 * Adapts AbsListView widgets to the PositionRenderer contract used by RecyclerAndListRenderer. It
 * reports the first and last visible adapter positions. It hooks the adapter and the scroll
 * listener so that data changes and idle scrolls call back into the owner's renderVisibleItems. A
 * ViewRegistry kept per activity makes sure the data observer is attached only once per view.
 */
package com.fentenor;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;

import java.util.List;

public class AbsListPositionRenderer implements PositionRenderer {
    /**
     * Renderer that receives every re-render request, from both the adapter observer and the
     * scroll listener.
     */
    private RecyclerAndListRenderer owner;
    /**
     * Records, per activity, which list views already carry a data observer; clearActivity empties
     * that record.
     */
    private ViewRegistry viewRegistry;

    public AbsListPositionRenderer(RecyclerAndListRenderer owner) {
        this.owner = owner;
        this.viewRegistry = new ViewRegistry();
    }

    @Override
    public int getFirstPosition(ViewGroup vg) {
        // RecyclerAndListRenderer.pickRender selects this renderer only for views that accepts
        // approves, so the cast holds on that path.
        AbsListView absListView = (AbsListView) vg;
        return absListView.getFirstVisiblePosition();
    }

    @Override
    public int getLastPosition(ViewGroup vg) {
        AbsListView absListView = (AbsListView) vg;
        return absListView.getLastVisiblePosition();
    }

    @Override
    public void registerObserver(final ViewGroup listParentView, final ListGroup group) {
        final AbsListView absListView = (AbsListView) listParentView;
        Adapter listAdapter = absListView.getAdapter();
        // Without an adapter there is nothing to observe, and no registration is recorded, so a
        // later call can still attach an observer once an adapter is set.
        if (listAdapter == null) {
            return;
        }

        final RenderManager holder = RenderManager.getInstance();
        Activity activity = holder.getCurrentActivity();
        // register returns false for a null activity or for a view already recorded for that
        // activity, which keeps repeat calls from stacking duplicate observers.
        boolean register = this.viewRegistry.register(activity, listParentView);
        if (!register) {
            return;
        }

        DataSetObserver listener = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Logger.debug("AbsListViewStatImpl", "setAbsListObserable");
                // Items are read from the group each time the data changes, not captured when the
                // observer is registered.
                List items = group.getItems();
                owner.renderVisibleItems(items, absListView);
            }
        };
        listAdapter.registerDataSetObserver(listener);
    }

    @Override
    public void bindItems(ViewGroup listParentView, List<ListItem> items) {
        AbsListView absListView = (AbsListView) listParentView;

        // An installed listener is retargeted to the new items and the visible rows are rendered
        // at once, whereas a freshly installed listener renders only on the next idle scroll
        // state.
        AbsListScrollListener scrollListener = ReflectUtils.getScrollListener(absListView);
        if (scrollListener != null) {
            scrollListener.setStatRender(owner);
            scrollListener.setStatItems(items);
            owner.renderVisibleItems(items, listParentView);
            return;
        }

        AbsListScrollListener absListScrollListener = new AbsListScrollListener();
        absListScrollListener.setStatRender(owner);
        absListScrollListener.setStatItems(items);
        ReflectUtils.setScrollListener(absListView, absListScrollListener);
    }

    @Override
    public boolean accepts(View view) {
        return view != null && view instanceof AbsListView;
    }

    @Override
    public void clearActivity(Activity activity) {
        this.viewRegistry.clearActivity(activity);
    }
}
