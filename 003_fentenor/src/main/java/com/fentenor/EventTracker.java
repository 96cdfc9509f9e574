package com.fentenor;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The editor's record of rendered views, per activity: each changed property with the value the
 * view had before, kept until the property is reset or the activity is destroyed.
 */
public class EventTracker {

    /** activity -> (change key + "/" + property) -> {property, type, value, old_value}. */
    final Map<Activity, Map<String, JSONObject>> records = new WeakHashMap<>();

    /**
     * The first record of a property stays, so its old value is the view's own.
     */
    public synchronized void trackRenderedView(Activity activity, JSONObject viewInfo,
            ChangeSpec spec, JSONObject prop) {
        if (activity == null) {
            return;
        }
        Map<String, JSONObject> page = records.get(activity);
        if (page == null) {
            page = new LinkedHashMap<>();
            records.put(activity, page);
        }
        String key = spec.getKey() + "/" + prop.optString("property");
        if (page.containsKey(key)) {
            return;
        }
        try {
            page.put(key, new JSONObject(prop.toString())
                    .put("old_value", viewInfo.optString(prop.optString("property"))));
        } catch (JSONException e) {
            AdhocLog.error(e);
        }
    }

    /**
     * Drops the record of the reset property; false when there was none.
     */
    public synchronized boolean trackPropertyReset(Activity activity, JSONObject prop,
            ChangeSpec spec) {
        Map<String, JSONObject> page = records.get(activity);
        return page != null && page.remove(spec.getKey() + "/" + prop.optString("property")) != null;
    }

    public synchronized void onActivityDestroyed(Activity activity) {
        records.remove(activity);
    }
}
