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

    /**
     * Returns early on an empty key or when no configs are parsed. Non-revertable configs are
     * applied now, and all configs, revertable ones included, are cached under the key and view.
     */
    final void dispatchEvents(String key, View view, JSONObject eventConfig) {
	if (TextUtils.isEmpty(key))
	    return;
	EventConfig[] configs = EventConfig.parse(key, eventConfig);
	if (configs == null)
	    return;
	applyEvents(key, configs, view);
	cacheEvents(key, configs, view);
    }

    private void applyEvents(String key, EventConfig[] configs, View view) {
	Activity activity = RenderController.getInstance().getCurrentActivity();
	for (int i = 0; i < configs.length; i++) {
	    EventConfig config = configs[i];
	    if (config == null) {
		continue;
	    }
	    boolean revertable = config.isRevertable();
	    // Revertable configs are not applied here; they are only cached.
	    if (revertable) {
		continue;
	    }
	    // Configs whose positions match no view are skipped.
	    View match = ViewResolver.findView(key, view, config.getPositions());
	    if (match == null) {
		continue;
	    }
	    applyToView(match, config, activity);
	}
    }

    private void cacheEvents(String key, EventConfig[] configs, View view) {
	cache.save(key, view, configs);
    }

    private void applyToView(View match, EventConfig config, Activity activity) {
	if (match == null) {
	    return;
	}
	String eventName = config.getEventName();
	WindowUtils.trackClick(ViewResolver2.from(match), eventName);
    }

    public void clearActivity(Activity activity) {
	cache.clearActivity(activity);
    }
}
