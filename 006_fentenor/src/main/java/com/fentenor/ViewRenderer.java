/*
 * Carries out the RenderHandler steps. preRender hands everything to MergedListRender, which calls
 * onEntry for each list container with its entry. onEntry gives the container to the first
 * ListRenderer that accepts it and sets that renderer's scroll listener. renderRules then finds
 * each rule set's view under the root, and finish stores the window's view count.
 */
package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Renders list rows through MergedListRender, the other rule sets onto the views their paths
 * name (keeping an undo record first), and events through EventRenderer.
 */
public class ViewRenderer implements RenderHandler, MergeEntryListener {

    private final EventRenderer eventRenderer;
    private final MergedListRender listRender = new MergedListRender(this);
    /**
     * Order matters: the first renderer whose canRender accepts a container takes it, and the
     * other is not tried.
     */
    private final ListRenderer[] listRenderers = {new AbsListViewRenderImpl(), new RecyclerViewRenderImpl()};

    public ViewRenderer(EventRenderer eventRenderer) {
        this.eventRenderer = eventRenderer;
    }

    @Override
    public void preRender(String activityName, List<RenderRuleSet> rules, List<RenderEvent> events, View root) {
        listRender.renderMerged(activityName, rules, events, root);
    }

    @Override
    public void onEntry(ViewGroup listContainer, MergeEntry entry) {
        for (ListRenderer renderer : listRenderers) {
            if (renderer.canRender(listContainer)) {
                renderer.render(RenderManager.getInstance().getCurrentActivity(), listContainer, entry);
                renderer.setOnScrollerListener(listContainer);
                return;
            }
        }
    }

    @Override
    public void renderRules(String activityName, View root, List<RenderRuleSet> rules) {
        if (rules == null) {
            return;
        }
        Activity activity = RenderManager.getInstance().getCurrentActivity();
        RenderManager.getInstance().startRender();
        for (RenderRuleSet set : rules) {
            if (set.isValid()) {
                continue;
            }
            View view = ViewRenderUtils.findRenderView(activityName, root, set.getPositions());
            // A path with no view under this root is skipped, with no undo record.
            if (view == null) {
                continue;
            }
            // The undo record is saved before rendering, so it holds the view's values from before
            // the change for a reset to put back.
            DataCoordinator.getInstance().getRevertManager().saveRevertData(activity, view, set);
            ViewRenderUtils.render(view, set, null);
        }
        RenderManager.getInstance().stopRender();
    }

    @Override
    public void renderEvents(String activityName, View root, List<RenderEvent> events) {
        eventRenderer.renderEvents(activityName, root, events);
    }

    /**
     * The rendered screen's view count becomes the one later layout passes are compared with.
     */
    @Override
    public void finish() {
        Activity activity = RenderManager.getInstance().getCurrentActivity();
        // With no current activity, no count is stored.
        if (activity != null) {
            ViewCountStore.getInstance().putCount(activity, RenderUtils.countViews(activity.getWindow().getDecorView()));
        }
    }
}
