package com.fentenor;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Binds the click stats of a page to the views their paths reach under one window root.
 */
public class StatsRenderer {

    public void render(String path, View rootView, List<StatItem> stats) {
        // When the page has no stats there is nothing to bind.
        if (stats == null) {
            return;
        }
        Activity activity = RenderManager.getInstance().getCurrentActivity();
        // The current activity is read once per render and handed to every listener.
        for (StatItem stat : stats) {
            View view = ViewRenderUtils.findNormalTargetView(path, rootView, stat.getPositions());
            ViewRenderUtils.bindClickListener(view, stat, activity, null);
        }
    }
}
