package com.fentenor;

import android.view.View;

import java.util.List;

/**
 * The steps RenderTask runs on each root view, in this order.
 */
public interface RenderHandler {

    /**
     * Runs first, with both rules and events, before the per-kind steps below.
     */
    void preRender(String activityName, List<RenderRuleSet> rules, List<RenderEvent> events, View root);

    void renderRules(String activityName, View root, List<RenderRuleSet> rules);

    void renderEvents(String activityName, View root, List<RenderEvent> events);

    /**
     * Last step, once rules and events are rendered for the root.
     */
    void finish();
}
