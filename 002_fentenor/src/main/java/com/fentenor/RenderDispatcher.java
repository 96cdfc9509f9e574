/*
 * Binds event rules from the render JSON for the current page, running on the render executor
 * thread as RenderTask's bindEvents step. dispatch parses EventBinding rules and gives each plain
 * rule a click listener, once per activity and event name, recorded in listenerStore. It then
 * passes every rule to RecyclerAndListRenderer.
 */
package com.fentenor;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.fentenor.adhocsdk.AdhocTracker;

import org.json.JSONObject;

public class RenderDispatcher {

    private ActivityListenerStore listenerStore = new ActivityListenerStore();

    private RecyclerAndListRenderer binder;

    public RenderDispatcher() {
        binder = new RecyclerAndListRenderer();
    }

    public ActivityListenerStore getListenerStore() {
        return listenerStore;
    }

    final void dispatch(String pageName, View decorView, JSONObject json) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        EventBinding[] bindings = EventBinding.parse(pageName, json);
        if (bindings == null) {
            return;
        }
        applyRules(pageName, bindings, decorView);
        bindRules(pageName, bindings, decorView);
    }

    /**
     * 为当前Activity中尚未绑定的事件设置点击监听
     */
    private void applyRules(String pageName, EventBinding[] rules, View decorView) {
        Activity activity = RenderManager.getInstance().getCurrentActivity();

        for (int i = 0; i < rules.length; i++) {
            EventBinding rule = rules[i];
            // Rows are bound by the list binder below.
            if (rule == null || rule.isInvalid() || rule.isMergeable()) {
                continue;
            }

            // Skips events already bound for this activity. With no current activity this check is
            // false and addListener stores nothing, so the listener is built again on the next
            // pass.
            boolean isListenerHasBinding = listenerStore.hasListener(activity, rule.getEventName());
            if (!isListenerHasBinding) {
                View view = RenderUtils.findViewByPath(pageName, decorView, rule.getPositions());
                bindListener(view, rule, activity);
            }
        }
    }

    private void bindRules(String pageName, EventBinding[] rules, View decorView) {
        binder.renderView(pageName, decorView, rules);
    }

    private void bindListener(View clickedView, EventBinding rule, Activity activity) {
        if (clickedView == null) {
            return;
        }

        // The listener is built for the view that ViewFinder.findClickableView returns for the
        // matched view.
        View.OnClickListener listener = ReflectUtils.createClickListener(AdhocTracker.sAdhocContext,
                ViewFinder.findClickableView(clickedView), rule.getEventName());

        listenerStore.addListener(activity, rule, listener);
    }

    public void attachActivity(Activity activity) {
        // Called when an activity is destroyed, so the list binder drops any state it kept for
        // that activity.
        binder.clearActivity(activity);
    }

}
