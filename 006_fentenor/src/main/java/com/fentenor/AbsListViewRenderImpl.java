/*
 * Applies a MergeEntry's rule sets and click events to the visible rows of an AbsListView. render
 * installs the list hook through AbsListViewSwizzler, at once when the list is already hooked or
 * 100 ms later on the main thread otherwise, and brackets the work with the render state's begin
 * and end. setListValue maps each rule's row to an on-screen child and hands it to
 * ViewRenderUtils, which walks the rest of the path and styles the view or wraps its click
 * listener. setOnScrollerListener attaches AbsListViewScrollListener only when the list has no
 * scroll listener yet.
 */
package com.fentenor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.List;

public class AbsListViewRenderImpl implements ListRenderer {

    private static final String TAG = "AbsListViewRenderImpl";

    /**
     * Bound to the main looper, so the delayed swizzle runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void render(final Activity activity, final ViewGroup viewGroup, final MergeEntry entry) {
        RenderManager.getInstance().getRenderState().begin();
        // For a list not yet hooked, setListValue runs once now: inside this branch when
        // DataCoordinator is not ready, or below when it is. The delayed task hooks the list and,
        // if DataCoordinator is still not ready then, applies the values a second time.
        if (!AbsListViewSwizzler.isSwizzled((AbsListView) viewGroup)) {
            AdhocLog.debug(TAG, "swizzleViewAdapter -------- ");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AbsListViewSwizzler.swizzle(activity,
                            (AbsListView) viewGroup, entry);
                    if (!DataCoordinator.getInstance().isReady()) {
                        setListValue(viewGroup, entry.getRowList(), entry.getItemList());
                    }
                }
            }, 100);
            if (!DataCoordinator.getInstance().isReady()) {
                setListValue(viewGroup, entry.getRowList(), entry.getItemList());
            }
        } else {
            // An already hooked list is hooked again with the new entry at once, and values are
            // applied below only when DataCoordinator is ready.
            AbsListViewSwizzler.swizzle(activity, (AbsListView) viewGroup, entry);
        }

        if (DataCoordinator.getInstance().isReady()) {
            setListValue(viewGroup, entry.getRowList(), entry.getItemList());
        }
        RenderManager.getInstance().getRenderState().end();
    }

    public void setListValue(ViewGroup parent, List<RenderRuleSet>
            renderRuleSets, List<RenderEvent> renderEvents) {
        if (!canRender(parent)) {
            return;
        }
        final AbsListView absListView = (AbsListView) parent;
        // Positions are adapter positions, and a row has a child view only while it lies in this
        // visible range, so rows outside it are skipped here.
        int firstVisiable = absListView.getFirstVisiblePosition();
        int lastVisiable = absListView.getLastVisiblePosition();

        if (renderRuleSets != null) {
            for (int i = 0; i < renderRuleSets.size(); i++) {
                RenderRuleSet renderRuleSet = renderRuleSets.get(i);
                ItemPosition position = ItemPosition.of(renderRuleSet);

                AdhocLog.debug(TAG, "setListValue -------- row = " + position.getRow());
                AdhocLog.debug(TAG, "setListValue -------- first_visiable = " + firstVisiable);
                AdhocLog.debug(TAG, "setListValue -------- last_visiable = " + lastVisiable);
                RenderProperty[] renderRuleBeans = renderRuleSet.getRules();
                if (renderRuleBeans != null) {
                    for (RenderProperty renderRuleBean : renderRuleBeans) {
                        AdhocLog.debug(TAG, "setListValue -------- key = " + renderRuleBean.getName());
                        AdhocLog.debug(TAG, "setListValue -------- value = " + renderRuleBean.getValue());
                    }
                } else {
                    AdhocLog.debug(TAG, "setListValue -------- propertyBeans is null");
                }

                if ((position.getRow() >= firstVisiable && position.getRow() <= lastVisiable)) {
                    // Child indexes count from the first visible row: with first visible 5 and row
                    // 7, the row view is getChildAt(2).
                    View rootView = absListView.getChildAt(position.getRow() - firstVisiable);
                    for (int j = 0; j < absListView.getChildCount(); j++) {
                        View childView = absListView.getChildAt(j);
                        AdhocLog.debug(TAG, "setListValue -------- absListView child view = " + j +
                                "////name = " + childView.getClass().getName());
                    }

                    ViewRenderUtils.renderListView(rootView, renderRuleSet, position);
                }
            }
        }

        if (renderEvents != null) {
            for (int i = 0; i < renderEvents.size(); i++) {
                RenderEvent renderEvent = renderEvents.get(i);
                ItemPosition position = ItemPosition.of(renderEvent);
                // Events use the same visible-range test and child offset as the rule sets.
                if ((position.getRow() >= firstVisiable && position.getRow() <= lastVisiable)) {
                    View rootView = parent.getChildAt(position.getRow() - firstVisiable);

                    ViewRenderUtils.renderListItem(rootView, renderEvent, position);
                }
            }
        }
    }

    @Override
    public void setOnScrollerListener(ViewGroup viewGroup) {

        if (!canRender(viewGroup)) {
            return;
        }
        AbsListView listView = (AbsListView) viewGroup;

        // An existing scroll listener is left in place; AbsListViewScrollListener is set only when
        // none is found.
        Object scrollerListener = ViewUtils.getScrollListener(listView);
        if (scrollerListener != null) {
            return;
        }
        ViewUtils.setListener(listView, new AbsListViewScrollListener());
    }

    @Override
    public boolean canRender(View view) {
        return view != null && view instanceof AbsListView;
    }
}
