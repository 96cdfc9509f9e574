/*
 * Runnable executed on RenderController's single worker thread that applies one configuration to a
 * set of root views. It marks the controller as rendering and has RenderLogic parse the
 * configuration once. Then, for each non-null root, it resolves and queues the changes, renders
 * them and records the view state. Finally it tells the logic the render is finished.
 */
package com.fentenor;

import android.view.View;

import org.json.JSONObject;

/**
 * Holds the valid render state (json and {@link View}s) at one point in time.
 */
public class RenderTask implements Runnable {
    private JSONObject changeJson;
    private View[] targetViews;

    private String activityName;
    private RenderLogic logic;

    public RenderTask(JSONObject renderJson, View[] rootViews, String activityName, RenderLogic logic) {
        this.changeJson = renderJson;
        this.targetViews = rootViews;
        this.activityName = activityName;
        this.logic = logic;
    }

    @Override
    public void run() {
        // The three early returns happen before beginRender, so an empty task leaves the render
        // state untouched.
        if (logic == null) {
            return;
        }

        if (targetViews == null) {
            return;
        }

        if (targetViews.length == 0) {
            return;
        }

        AdhocLog.debug("Rendering", "Task start.");
        RenderController.getInstance().beginRender();

        // 通知RenderLogic进入render状态
        logic.startRender(false);

        // 通过RenderChange类构造了一系列RenderChange对象
        RenderRuleSet[] changes = logic.buildChanges(activityName, changeJson, false);

        // 遍历当前窗口的顶层view对象
        for (View rootView : targetViews) {
            if (rootView != null) {

                if (changes != null) {
                    AdhocLog.debug("Rendering", "修改数量 :" + changes.length);
                    // 应用Changes到view
                    logic.applyChanges(activityName, rootView, changes);
                    // render 所有的 changes 到对应的 view 上
                    logic.renderChangesToView(activityName, changes, rootView, false);
                }

                // Recording runs for every non-null root, even when no changes were built.
                logic.recordViewState(activityName, rootView, changeJson);
            }
        }

        // 通知RenderLogic退出render状态
        logic.finishRender(false);
        AdhocLog.debug("Rendering", "Task end.");
    }
}
