/*
 * Applies a MergeEntry's rule sets and click events to the visible rows of a RecyclerView. render
 * hooks the view through RecyclerViewSwizzler, 100 ms later on the main thread when it is not
 * hooked yet or at once otherwise, and always applies values right away between the render state's
 * begin and end. setListValue reads the visible range, maps each row to a child and hands it to
 * ViewRenderUtils for styling or click wrapping.
 */
package com.fentenor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerViewRenderImpl implements ListRenderer {

    private static final String TAG = "RecyclerViewRenderImpl";

    /**
     * Main-looper handler, so the delayed swizzle runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void render(final Activity activity, final ViewGroup viewGroup,
                       final MergeEntry entry) {
        RenderManager.getInstance().getRenderState().begin();
        if (!RecyclerViewSwizzler.isSwizzled((RecyclerView) viewGroup)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerViewSwizzler.swizzle(activity,
                            (RecyclerView) viewGroup, entry);
                }
            }, 100);
        } else {
            RecyclerViewSwizzler.swizzle(activity, (RecyclerView) viewGroup, entry);
        }
        // Unlike the AbsListView renderer, values are applied here whatever DataCoordinator's
        // readiness, and they are not applied again after the delayed hook.
        setListValue(viewGroup, entry.getRowList(), entry.getItemList());
        RenderManager.getInstance().getRenderState().end();
    }

    public void setListValue(ViewGroup parent, List<RenderRuleSet>
            renderRuleSets, List<RenderEvent> renderEvents) {
        // Also fails when the RecyclerView availability check fails, so the cast below is reached
        // only for a RecyclerView.
        if (!canRender(parent)) {
            return;
        }

        AdhocLog.debug(TAG, "setListValue -------- ");
        RecyclerView recyclerView = (RecyclerView) parent;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Without a layout manager there are no laid-out rows to read a visible range from.
        if (layoutManager == null) {
            AdhocLog.debug(TAG, "setListValue -------- layoutManager is null");
            return;
        }
        AdhocLog.debug(TAG, "setListValue -------- layoutManager = " +
                layoutManager.getClass().getName());
        int firstVisiable = RecyclerViewPositions.getFirstVisible(recyclerView);
        int lastVisiable = RecyclerViewPositions.getLastVisible(recyclerView);

        AdhocLog.debug(TAG, "setListValue -------- first_visiable = " + firstVisiable);
        AdhocLog.debug(TAG, "setListValue -------- last_visiable = " + lastVisiable);
        // An invalid first or last position, as RecyclerViewPositions judges it, skips both rules
        // and events.
        if (RecyclerViewPositions.isInvalidPosition(firstVisiable) ||
                RecyclerViewPositions.isInvalidPosition(lastVisiable)) {
            return;
        }
        if (renderRuleSets != null) {
            for (int i = 0; i < renderRuleSets.size(); i++) {
                AdhocLog.debug(TAG, "setListValue -------- changing position = " + i);
                RenderRuleSet renderRuleSet = renderRuleSets.get(i);
                ItemPosition position = ItemPosition.of(renderRuleSet);
                AdhocLog.debug(TAG, "setListValue -------- row = " + position.getRow());
                if ((position.getRow() >= firstVisiable && position.getRow() <= lastVisiable)) {
                    // With first visible 10 and row 12 the row view is getChildAt(2); a null child
                    // is logged and still passed on.
                    View rootView = recyclerView.getChildAt(position.getRow() - firstVisiable);
                    if (rootView == null) {
                        AdhocLog.debug(TAG, "setListValue -------- childAt is null");
                    } else {
                        AdhocLog.debug(TAG, "setListValue -------- childAt is not null");
                    }
                    ViewRenderUtils.renderListView(rootView, renderRuleSet, position);
                }
            }
        }

        if (renderEvents != null) {
            for (int i = 0; i < renderEvents.size(); i++) {
                RenderEvent renderEvent = renderEvents.get(i);
                ItemPosition position = ItemPosition.of(renderEvent);
                if ((position.getRow() >= firstVisiable && position.getRow() <= lastVisiable)) {
                    View rootView = recyclerView.getChildAt(position.getRow() - firstVisiable);
                    ViewRenderUtils.renderListItem(rootView, renderEvent, position);
                }
            }
        }
    }

    @Override
    public void setOnScrollerListener(ViewGroup viewGroup) {
        AdhocLog.debug(TAG, "setOnScrollerListener -------- ");
        RecyclerView recyclerView = (RecyclerView) viewGroup;
        // An existing scroll listener is kept; RecyclerViewScrollListener is set only when none is
        // found.
        Object scrollerListener = ViewUtils.getScrollListener(recyclerView);
        if (scrollerListener != null) {
            return;
        }
        ViewUtils.setListener(viewGroup, new RecyclerViewScrollListener());
    }

    @Override
    public boolean canRender(View view) {
        return view != null && RecyclerViewCheck.isRecyclerViewAvailable() && view instanceof RecyclerView;
    }
}
