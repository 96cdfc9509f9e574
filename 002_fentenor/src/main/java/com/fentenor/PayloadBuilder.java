/*
 * Builds the JSON the SDK sends from one shared instance. build gives the base payload of client
 * id, app key and common properties. buildTrackData makes one event object stamped with the
 * current experiment ids. buildRequestBody and buildAggregatedBody turn cached lines or aggregated
 * items into a "stats" array. body then wraps that array with app key, client id and a summary.
 * The custom map given to setCustom is merged into the common properties.
 */
package com.fentenor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON the SDK sends: the client's base payload, tracked events and upload bodies.
 * It holds the app's custom properties, which every upload carries.
 */
public class PayloadBuilder {

    /**
     * setCustom can replace this map with null, which getCommonProperties checks for.
     */
    private Map<String, String> custom = new HashMap<>();

    private PayloadBuilder() {
    }

    /**
     * The context is not used, and every caller gets the same instance.
     */
    public static PayloadBuilder getInstance(Context context) {
        return Holder.INSTANCE;
    }

    static class Holder {
        private static final PayloadBuilder INSTANCE = new PayloadBuilder();
    }

    /**
     * The caller's map is stored itself, so later changes to it show up in every later payload.
     */
    public void setCustom(HashMap<String, String> custom) {
        this.custom = custom;
    }

    /**
     * The app's own client id, else one made up once and kept.
     */
    public String getClientId() {
        String clientId = Preferences.getClientId();
        // TextUtils.isEmpty treats null and "" alike, so either one makes a new random UUID, which
        // is stored before it is returned.
        if (TextUtils.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString();
            Preferences.setClientId(clientId);
        }
        return clientId;
    }

    public JSONObject build() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("client_id", getClientId());
            payload.put("app_key", AdhocTracker.APPKEY);
            // Common properties go in after the two fixed keys, so a custom key named "client_id"
            // or "app_key" would overwrite them.
            for (Map.Entry<String, String> e : getCommonProperties().entrySet()) {
                payload.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return payload;
    }

    public Map<String, String> getCommonProperties() {
        Map<String, String> properties = new HashMap<>();
        properties.put("os", "android");
        properties.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        // This reads AdhocTracker.sAdhocContext, so the context must be set before any payload is
        // built.
        properties.put("app_version_code", String.valueOf(ValueUtils.getVersionCode(AdhocTracker.sAdhocContext)));
        if (custom != null) {
            // Custom entries are added after the defaults, so a custom "os" replaces "android".
            properties.putAll(custom);
        }
        return properties;
    }

    public JSONObject buildTrackData(String key, Number value, JSONArray experiments) throws JSONException {
        JSONArray ids = new JSONArray();
        // A null array gives empty ids. Entries that are not objects are skipped, and one without
        // "id" adds "".
        for (int i = 0; experiments != null && i < experiments.length(); i++) {
            JSONObject experiment = experiments.optJSONObject(i);
            if (experiment != null) {
                ids.put(experiment.optString("id"));
            }
        }
        // The timestamp is taken when the event is built, not when it is uploaded.
        return new JSONObject().put("key", key).put("value", value)
                .put("timestamp", System.currentTimeMillis()).put("experiment_ids", ids);
    }

    /**
     * Null when none of the cached lines is an event.
     */
    public JSONObject buildRequestBody(List<String> lines, Map<String, String> customProperties) {
        JSONArray stats = new JSONArray();
        for (String line : lines) {
            try {
                // A malformed line is logged and skipped while the others are still sent; three
                // lines with one broken give two stats.
                stats.put(new JSONObject(line));
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        // An empty list or all-malformed lines give null, so there is no body to send.
        return stats.length() == 0 ? null : body(stats, customProperties);
    }

    /**
     * One entry per key and experiment, values summed; null when there is nothing.
     */
    public JSONObject buildAggregatedBody(Map<StatsItem, StatsItem> items, Map<String, String> customProperties) {
        JSONArray stats = new JSONArray();
        for (StatsItem item : items.values()) {
            try {
                // Each item's toString must be the text of a JSON object; any other item is logged
                // and left out.
                stats.put(new JSONObject(item.toString()));
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        return stats.length() == 0 ? null : body(stats, customProperties);
    }

    private JSONObject body(JSONArray stats, Map<String, String> customProperties) {
        JSONObject body = new JSONObject();
        try {
            body.put("app_key", AdhocTracker.APPKEY);
            body.put("client_id", getClientId());
            // Properties passed in by the caller replace the common ones entirely rather than
            // being merged with them.
            body.put("summary", new JSONObject(customProperties == null ? getCommonProperties() : customProperties));
            body.put("stats", stats);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return body;
    }
}
