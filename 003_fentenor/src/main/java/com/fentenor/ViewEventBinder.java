/*
 * Binds click tracking for the event bindings in a render's JSON. bindEvents parses EventBinding
 * entries for the activity. It then attaches click listeners to views addressed directly and
 * passes all bindings to ListViewStatRenderer for list rows. Both paths record listeners in one
 * ActivityListenerRegistry, which RenderManager exposes and the lifecycle callbacks clear when an
 * activity is destroyed.
 */
package com.fentenor;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.fentenor.adhocsdk.AdhocTracker;

import org.json.JSONObject;

public class ViewEventBinder {

    private ActivityListenerRegistry clickRegistry = new ActivityListenerRegistry();

    private ListViewStatRenderer listViewStat;

    public ViewEventBinder() {
        listViewStat = new ListViewStatRenderer();
    }

    public ActivityListenerRegistry getClickRegistry() {
        return clickRegistry;
    }

    final void bindEvents(String activityName, View rootView, JSONObject changes) {
        // The name is empty when RenderManager has no current activity.
        if (TextUtils.isEmpty(activityName))
            return;

        EventBinding[] bindings = EventBinding.parseAll(activityName, changes);
        if (bindings == null)
            return;

        bindClickListeners(activityName, bindings, rootView);
        bindListViewStats(activityName, bindings, rootView);
    }

    private void bindClickListeners(String activityName, EventBinding[] bindings,
        View rootView) {
        // The activity is read once per pass; if it is null, isRegistered returns false and
        // register ignores the listener.
        Activity mCurrentActivity = RenderManager.getInstance().getCurrentActivity();

        for (int i = 0; i < bindings.length; i++) {
            EventBinding binding = bindings[i];
            if (binding == null || binding.isInvalid())
                continue;

            // Checking the registry first avoids a view lookup for events that are already bound.
            if (clickRegistry.isRegistered(mCurrentActivity, binding.getEventName())) {
                continue;
            }
            View targetView = DrawableUtils.findTargetView(activityName, rootView,
                    binding.getPath());
            bindClick(targetView, binding, mCurrentActivity);
        }
    }

    private void bindListViewStats(String activityName, EventBinding[] bindings,
        View rootView) {
        listViewStat.collectListViewStats(activityName, rootView, bindings);
    }

    private void bindClick(View targetView, EventBinding binding, Activity mCurrentActivity) {
        if (targetView == null) {
            return;
        }
        View.OnClickListener listener = ListViewBinder.createClickListener(
                AdhocTracker.sAdhocContext, targetView, binding.getEventName());
        // Recording the listener makes later passes skip this event name for the activity.
        clickRegistry.register(mCurrentActivity, binding, listener);
    }
}
