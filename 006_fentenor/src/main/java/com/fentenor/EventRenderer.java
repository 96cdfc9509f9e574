/*
 * Applies a list of event rules to one view tree. Each event that is non-null and not an edit
 * event is matched to a view by its positions, then passed to ViewRenderUtils.reportClick along
 * with the current activity. The whole pass runs between RenderManager's startRender and
 * stopRender, so the render state reports rendering while events are applied.
 */
package com.fentenor;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

public class EventRenderer {
    final void renderEvents(String activityName, View targetView, List<RenderEvent> list) {
        // A null or empty activity name, or a null or empty list, returns before the render state
        // is touched, so startRender is never left without its stopRender.
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        RenderManager.getInstance().startRender();
        applyEvents(activityName, list, targetView);
        RenderManager.getInstance().stopRender();
    }


    private void applyEvents(String activityName, List<RenderEvent> events, View root) {
        Activity activity = RenderManager.getInstance().getCurrentActivity();
        for (int i = 0; i < events.size(); i++) {
            RenderEvent event = events.get(i);
            if (event == null) {
                continue;
            }
            // Edit events are skipped here and applied nowhere in this pass.
            if (event.isEdit()) {
                continue;
            }
            View targetView = ViewRenderUtils.findRenderView(activityName, root, event.getPositions());
            applyEvent(targetView, event, activity);
        }
    }

    private void applyEvent(View targetView, RenderEvent event, Activity activity) {
        // No view matched the event's positions, so nothing is reported.
        if (targetView == null) {
            return;
        }
        ViewRenderUtils.reportClick(targetView, event, activity);
    }
}
