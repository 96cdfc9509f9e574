/*
 * Renders one activity's rules and events onto a set of root views. In normal mode, rules and
 * events come from RenderDataManager by activity name, and the passed JSON is not read. In editor
 * mode, they are parsed from that JSON instead. Each non-null root goes through preRender,
 * renderRules and renderEvents in that order. Any Throwable is logged, and finish is called on the
 * renderer when the task ends.
 */
package com.fentenor;

import android.view.View;

import java.util.List;

import org.json.JSONObject;

public class RenderTask implements Runnable {
    private View[] views;
    private String activityName;
    private RenderHandler renderer;
    private JSONObject data;
    private List<RenderRuleSet> rules;
    private List<RenderEvent> events;

    public RenderTask(JSONObject data, View[] views, String activityName,
                      RenderHandler renderer) {
        this.data = data;
        this.views = views;
        this.activityName = activityName;
        this.renderer = renderer;
    }

    @Override
    public void run() {
        try {
            if (renderer == null) {
                return;
            }
            if (views == null) {
                return;
            }
            if (views.length == 0) {
                return;
            }
            AdhocLog.debug("Rendering", "Task start." + "getView" + activityName);
            // The name is read once, so the lookups and the render calls all use the same activity
            // name.
            String taskActivityName = this.activityName;
            if (!DataCoordinator.getInstance().isEditorMode()) {
                this.rules = RenderDataManager.getInstance().getRules(taskActivityName);
                events = RenderDataManager.getInstance().getEvents(taskActivityName);
            } else {
                // in editor mode the passed data is parsed and rendered directly
                RenderDataManager.getInstance().markNew();
                // Data is marked new before it is parsed, so each editor render counts as fresh
                // data.
                this.rules = RenderRuleSet.parse(taskActivityName, this.data);
                events = RenderEvent.parse(taskActivityName, this.data);
            }
            for (View v : views) {
                if (v != null) {
                    AdhocLog.debug("runable", "start handTask");
                    // preRender sees both lists before any rule or event is applied to this root.
                    renderer.preRender(taskActivityName, this.rules, events, v);
                    renderer.renderRules(taskActivityName, v, this.rules);
                    renderer.renderEvents(taskActivityName, v, events);
                }
            }
        } catch (Throwable e) {
            AdhocLog.error(e);
        } finally {
            // This also runs after the early returns for missing or empty views.
            renderer.finish();
            AdhocLog.debug("Rendering", "Task end.");
        }
    }
}
