/*
 * Builds the JSON that the SDK uploads. A process-wide singleton holds run-time summary
 * parameters. getCommonParams reads app and device details from the context that AdhocTracker.init
 * stores, and throws on a null context if init has not run. buildEvents turns a name and value
 * into event objects, and buildBatch parses queued event strings and wraps them with a merged
 * summary.
 */
package com.fentenor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打点参数: the common parameters of the app and device, the parameters found at run time (OAID),
 * the events and the upload body {"summary": {…}, "stats": [event, …]}.
 */
public class ParamManager {

    /**
     * Mutable and shared through the singleton; buildBatch copies each key into the summary after
     * the common ones, so a key here replaces a common key of the same name.
     */
    private final JSONObject params = new JSONObject();

    private ParamManager() {
    }

    /**
     * The context argument is not used; every call returns the one instance, which the holder
     * class creates on first access.
     */
    public static ParamManager get(Context context) {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final ParamManager instance = new ParamManager();
    }

    public JSONObject getParams() {
        return params;
    }

    public LinkedHashMap<String, String> getCommonParams() {
        Context context = AdhocTracker.sAdhocContext;
        LinkedHashMap<String, String> common = new LinkedHashMap<>();
        common.put("_package", context.getPackageName());
        try {
            // If reading the version fails, the error is logged and only this key is left out; the
            // keys that follow are still added.
            common.put("_app_version", String.valueOf(AppUtils.getAppVersion(context)));
        } catch (Throwable e) {
            SdkLogger.error(e);
        }
        common.put("_os", "android");
        common.put("_os_version", String.valueOf(Build.VERSION.RELEASE));
        common.put("_model", String.valueOf(Build.MODEL));
        return common;
    }

    /**
     * One event; the tag format is left out when empty.
     */
    public JSONArray buildEvents(String name, Number value, String tagFormat) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("key", name);
        event.put("value", value);
        event.put("timestamp", AppUtils.getTimestamp());
        if (!TextUtils.isEmpty(tagFormat)) {
            event.put("tag_format", tagFormat);
        }
        return new JSONArray().put(event);
    }

    /**
     * One event for each configuration, tagged with its id.
     */
    public JSONArray buildEvents(String name, Number value, JSONArray configs) throws JSONException {
        JSONArray events = new JSONArray();
        for (int i = 0; i < configs.length(); i++) {
            // Builds a one-element array for each config and takes its only event. A config
            // without an id gives an empty tag, which the single-event overload then omits. For
            // configs [{id:"a"},{id:"b"}] the result holds two events, tagged a and b.
            events.put(buildEvents(name, value, configs.getJSONObject(i).optString("id")).get(0));
        }
        return events;
    }

    /**
     * Null when none of the events is JSON.
     */
    public JSONObject buildBatch(List<String> events, Map<String, String> tags, String clientId) {
        try {
            JSONArray stats = new JSONArray();
            for (String event : events) {
                try {
                    // An event string that is not valid JSON is only traced and skipped, so one
                    // bad entry does not drop the whole batch.
                    stats.put(new JSONObject(event));
                } catch (JSONException e) {
                    SdkLogger.trace(e);
                }
            }
            if (stats.length() == 0) {
                return null;
            }
            // Keys are written in this order: common params, run-time params, tags, then app_key
            // and client_id. Each later source overwrites an earlier key of the same name.
            JSONObject summary = new JSONObject(getCommonParams());
            JSONArray names = params.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                summary.put(names.getString(i), params.get(names.getString(i)));
            }
            if (tags != null) {
                for (Map.Entry<String, String> tag : tags.entrySet()) {
                    summary.put(tag.getKey(), tag.getValue());
                }
            }
            summary.put("app_key", AdhocTracker.APPKEY);
            summary.put("client_id", clientId);
            return new JSONObject().put("summary", summary).put("stats", stats);
        } catch (JSONException e) {
            SdkLogger.error(e);
            return null;
        }
    }
}
