/*
 * Handles event rules for a key. Rules not marked as edits are applied at once by attaching click
 * tracking to the view each one resolves to. Every parsed rule is then saved in an EventCache,
 * which clearActivity empties per activity.
 */
package com.fentenor;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

public class RenderRecorder {

    private EventCache cache;

    public RenderRecorder() {
	cache = new EventCache();
    }

    final void dispatchEvents(String key, View view, JSONObject eventConfig) {
	if (TextUtils.isEmpty(key))
	    return;
	RenderEvent[] configs = RenderEvent.parse(key, eventConfig).toArray(new RenderEvent[0]);
	if (configs == null)
	    return;
	applyEvents(key, configs, view);
	cacheEvents(key, configs, view);
    }

    private void applyEvents(String key, RenderEvent[] configs, View view) {
	Activity activity = RenderController.getInstance().getCurrentActivity();
	for (int i = 0; i < configs.length; i++) {
	    RenderEvent config = configs[i];
	    if (config == null) {
		continue;
	    }
	    boolean revertable = config.isEdit();
	    // Edit rules are not applied here; only the cache receives them.
	    if (revertable) {
		continue;
	    }
	    // A rule whose positions resolve to no view under the root is skipped.
	    View match = ViewResolver.findView(key, view, config.getPositions());
	    if (match == null) {
		continue;
	    }
	    applyToView(match, config, activity);
	}
    }

    private void cacheEvents(String key, RenderEvent[] configs, View view) {
	cache.save(key, view, configs);
    }

    private void applyToView(View match, RenderEvent config, Activity activity) {
	if (match == null) {
	    return;
	}
	String eventName = config.getName();
	WindowUtils.trackClick(match, eventName);
    }

    public void clearActivity(Activity activity) {
	cache.clearActivity(activity);
    }
}
