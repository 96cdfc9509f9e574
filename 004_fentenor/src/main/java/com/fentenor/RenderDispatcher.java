/*
 * Implements RenderCallback by handing each request to a helper. render goes to a ChangeRenderer
 * built with the list-row finder, renderStats goes to a StatsRenderer, and clear goes to the
 * PropertyApplier. renderChanges uses its own loop: it skips null and disabled changes, finds each
 * target view from the root using the path and the change's positions, and lets the applier apply
 * the change.
 */
package com.fentenor;

import android.view.View;

import java.util.List;

public class RenderDispatcher implements RenderCallback {

    private ChangeRenderer renderer;
    private PropertyApplier applier;
    private StatsRenderer statsRenderer = new StatsRenderer();

    public RenderDispatcher() {
        this.renderer = new ChangeRenderer(ListRowFinder.getInstance());
        applier = new PropertyApplier();
    }

    @Override
    public void renderChanges(String path, View rootView, List<ChangeItem> changes) {
        // A null list does nothing; an empty list does nothing through the loop.
        if (changes == null) {
            return;
        }
        applyChanges(path, changes, rootView);
    }

    @Override
    public void render(String path, List<ChangeItem> changes, List<StatItem> stats, View rootView) {
        renderer.apply(path, changes, stats, rootView);
    }

    @Override
    public void renderStats(String path, View rootView, List<StatItem> stats) {
        statsRenderer.render(path, rootView, stats);
    }

    @Override
    public void clear() {
        // Only the property applier is cleared here; the change and stat renderers are left as
        // they are.
        applier.clear();
    }

    private void applyChanges(String path, List<ChangeItem> changes, View rootView) {
        for (ChangeItem change : changes) {
            if (null == change) {
                continue;
            }
            if (change.isDisabled()) {
                continue;
            }
            applyChange(path, change, rootView);
        }
    }

    private void applyChange(String path, ChangeItem change, View rootView) {
        // The change's position list selects the view under rootView. A null result is logged, and
        // then applyToView drops the change.
        View targetView = ViewRenderUtils.findNormalTargetView(path, rootView, change.getPositions());
        AdhocLog.warn("view is null " + (targetView == null ? "true" : "false" + targetView.toString() + " " +targetView.hashCode()) + change.toString());
        applyToView(targetView, change);
    }

    private void applyToView(View targetView, ChangeItem change) {
        if (null == targetView || null == change) {
            return;
        }
        applier.apply(targetView, change);
    }

}
