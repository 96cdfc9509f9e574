package com.fentenor;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the editor needs of the renders on each screen: per change and property, the property with
 * the value the view had before it (the first render's), until a reset of that property or the
 * end of the screen.
 */
public class RenderTracker {

	/**
	 * Weak keys drop a screen's records once its activity is collected, even without
	 * onActivityDestroyed.
	 */
	final Map<Activity, Map<List<Object>, JSONObject>> renders = new WeakHashMap<Activity, Map<List<Object>, JSONObject>>();

	public synchronized void trackRender(Activity activity, JSONObject viewAttrs, Object change, JSONObject propTags) {
		if (activity == null) {
			return;
		}
		Map<List<Object>, JSONObject> screen = renders.get(activity);
		if (screen == null) {
			screen = new HashMap<List<Object>, JSONObject>();
			renders.put(activity, screen);
		}
		String property = propTags.optString("property");
		// List equality compares both elements, so the change must have consistent equals and
		// hashCode.
		List<Object> key = Arrays.<Object>asList(change, property);
		// Only the first render is kept, so old_value stays the value from before any render.
		if (screen.containsKey(key)) {
			return;
		}
		try {
			// The tags are copied so later edits to propTags do not change the record. A null old
			// value leaves out "old_value".
			screen.put(key, new JSONObject(propTags.toString()).put("old_value", viewAttrs.opt(property)));
		} catch (JSONException e) {
			AdhocLog.logThrowable(e);
		}
	}

	public synchronized void trackPropertyReset(Activity activity, JSONObject propTags, Object change) {
		Map<List<Object>, JSONObject> screen = renders.get(activity);
		if (screen != null) {
			screen.remove(Arrays.<Object>asList(change, propTags.optString("property")));
		}
	}

	public synchronized void onActivityDestroyed(Activity activity) {
		renders.remove(activity);
	}
}
