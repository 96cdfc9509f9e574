/*
 * Implements the render pass for RenderTask and serves as the AdapterRenderer for list renderers.
 * Plain view rules are resolved to views by path, and every property is posted to RenderHandler,
 * which applies it on the main thread. List and recycler rules go to ListViewRenderer, which calls
 * back here for changes and adapter refreshes, and event rules go to RenderDispatcher. Start and
 * finish are forwarded to RenderHandler to bracket the cycle.
 */
package com.fentenor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class RenderingLogicImpl implements RenderingLogic, AdapterRenderer {

    private RenderDispatcher dispatcher;

    private ListViewRenderer listRender;

    private RenderHandler renderHandler;

    public RenderingLogicImpl(RenderDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listRender = new ListViewRenderer(CompositeListRender.createDefault());
        this.renderHandler = new RenderHandler();
    }

    @Override
    public void onRenderStart(boolean reset) {
        Logger.debug("RenderingLogicImpl", "renderStart -------- start");
        renderHandler.startRender(reset);
    }

    @Override
    public ChangeRule[] parseRules(String activityName, JSONObject json, boolean reset) {
        // A JSONException yields null, which makes RenderTask skip applyRules and renderRules but
        // still bind events.
        try {
            return ChangeRule.parseRules(activityName, json, reset);
        } catch (JSONException e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    @Override
    public void applyRules(String pageName, View decorView, ChangeRule[] rules) {
        applyAll(pageName, rules, decorView);
    }

    @Override
    public void renderRules(String pageName, ChangeRule[] rules, View decorView, boolean reset) {
        // Passes this as the AdapterRenderer, so row changes and adapter refreshes also reach the
        // main thread through renderHandler.
        listRender.renderItems(pageName,rules,decorView,this,reset);
    }

    @Override
    public void bindEvents(String pageName, View decorView, JSONObject json) {
        dispatcher.dispatch(pageName,decorView,json);
    }

    @Override
    public void onRenderFinish(boolean reset) {
        Logger.debug("RenderingLogicImpl", "renderFinish -------- end");
        renderHandler.finishRender(reset);
    }

    @Override
    public void onActivityChanged(Activity activity) {
        // Called on activity destroy, so both the list renderer and the event dispatcher drop
        // their state for that activity.
        listRender.clearActivity(activity);
        dispatcher.attachActivity(activity);
    }

    /**
     * 应用实验内容
     *
     * @param pageName activity名称
     * @param rules    变化内容
     * @param rootView activity的DecorView
     */
    private void applyAll(String pageName, ChangeRule[] rules, View rootView) {
        for (ChangeRule rule : rules) {
            if (rule == null){
                continue;
            }
            if (rule.isInvalid()){
                continue;
            }
            applyRule(pageName, rule, rootView);
        }
    }

    private void applyRule(String pageName, ChangeRule rule, View rootView) {
        // A null view from the path lookup makes sendChanges drop the rule.
        View modifyView = RenderUtils.findViewByPath(pageName, rootView, rule.getPositions());
        sendChanges(modifyView, rule);
    }

    private void sendChanges(View modifyView, ChangeRule rule) {
        //尝试获取View成功，才应用实验内容
        if (modifyView == null || rule == null) {
            return;
        }

        Property[] properties = rule.getProperties();
        if (properties == null) {
            return;
        }

        // Queues one main-thread message per property, e.g. a rule with three properties queues
        // three view changes, each carrying the whole rule.
        for (Property property : properties) {

            renderHandler.sendViewChange(modifyView, rule, property);
        }
    }


    @Override
    public void applyChange(View modifyView, ChangeRule rule) {
        sendChanges(modifyView,rule);
    }

    @Override
    public void notifyListAdapter(BaseAdapter adapter) {
        renderHandler.notifyListView(adapter);
    }

    @Override
    public void notifyRecyclerAdapter(RecyclerView.Adapter adapter) {
        renderHandler.notifyRecyclerView(adapter);
    }

    @Override
    public void scheduleIdleRender() {
        renderHandler.scheduleIdle();
    }

}
