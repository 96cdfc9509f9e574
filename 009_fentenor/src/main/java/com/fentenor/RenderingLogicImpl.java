/*
 * RenderLogic used by RenderController, and also the ViewChangeCallback it hands to
 * RenderExecutor. It parses configurations into RenderRuleSet arrays and resolves each rule set's
 * path to a view under a root. Each resolved pair is queued on ViewChangeRenderer for the main
 * thread, and views the executor reports come back through applyViewChange into the same queue.
 * Start and finish go to ViewChangeRenderer, and view-state recording goes to the shared
 * RenderRecorder.
 */
package com.fentenor;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

public class RenderingLogicImpl implements RenderLogic, ViewChangeCallback {
    private RenderExecutor renderExecutor;
    private ViewChangeRenderer viewChangeRenderer;
    private RenderRecorder recorder;

    public RenderingLogicImpl(RenderRecorder recorder) {
        this.recorder = recorder;
        this.renderExecutor = new RenderExecutor();
        this.viewChangeRenderer = new ViewChangeRenderer();
    }

    @Override
    public void startRender(boolean fromReset) {
        AdhocLog.debug("RenderingLogicImpl","renderStart -------- start");
        viewChangeRenderer.postRenderStart(fromReset);
    }

    @Override
    public RenderRuleSet[] buildChanges(String activityName, JSONObject changeJson, boolean overlayOnly) {
        // Parses with RenderRuleSet.parse, scoped to the activity name, and copies the result into
        // an array.
        return RenderRuleSet.parse(activityName, changeJson).toArray(new RenderRuleSet[0]);
    }

    @Override
    public void applyChanges(String activityName, View rootView, RenderRuleSet[] changes) {
        // 循环调用方法
        applyAllChanges(activityName, changes, rootView);
    }

    // 渲染所有的renderChange到所属的view节点
    @Override
    public void renderChangesToView(String activityName, RenderRuleSet[] changes, View rootView,
                                    boolean ignoreViewCheck) {
        // ignoreViewCheck is passed through unchanged; RenderTask calls this with false.
        renderExecutor.render(activityName, changes, rootView, this, ignoreViewCheck);
    }

    @Override
    public void recordViewState(String activityName, View rootView, JSONObject changeJson) {
        recorder.dispatchEvents(activityName, rootView, changeJson);
    }

    @Override
    public void finishRender(boolean fromReset) {
        AdhocLog.debug("RenderingLogicImpl","renderFinish -------- end");
        viewChangeRenderer.postRenderFinish(fromReset);
    }

    @Override
    public void setActivity(Activity activity) {
        // Reached when an activity is destroyed, through RenderController.bindActivity.
        renderExecutor.setActivity(activity);
        recorder.clearActivity(activity);
    }

    // view属性循环修改
    private void applyAllChanges(String activityName, RenderRuleSet[] changes, View rootView) {

        for (RenderRuleSet renderChange : changes) {
            if (renderChange == null || renderChange.isValid()) {
                continue;
            }
            applyChange(activityName, renderChange, rootView);
        }
    }

    // 按照每个renderChange去寻找正确的 view 放到 ViewChange 里面去
    private void applyChange(String activityName, RenderRuleSet renderChange, View rootView) {

        String path = renderChange.getPath();

        // Each root is searched separately. Where the path finds no view under this root,
        // postViewChange drops the rule set for that root.
        View view = ViewResolver.findView(activityName, rootView, path);

        postViewChange(view, renderChange);
    }

    private void postViewChange(View view, RenderRuleSet renderChange) {
        if (view == null) {
            return;
        }

        if (renderChange == null) {
            return;
        }
        viewChangeRenderer.queueViewChange(view, renderChange);
    }

    @Override
    public void applyViewChange(View target, RenderRuleSet bean) {
        postViewChange(target, bean);
    }

    @Override
    public void scheduleRenderIdle() {
        // Schedules ViewChangeRenderer's idle message, which ends the controller's render state
        // about 20 ms later.
        viewChangeRenderer.queueRenderIdle();
    }
}
