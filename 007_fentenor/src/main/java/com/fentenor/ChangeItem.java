package com.fentenor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A visual change aimed at list rows: {"path": [row, child index, …], "properties": {"text": …}}.
 */
public class ChangeItem {

    private final JSONArray path;
    private final JSONObject properties;

    public ChangeItem(JSONObject json) {
        // Null when the JSON has no "path" array.
        path = json.optJSONArray("path");
        properties = json.optJSONObject("properties");
    }

    public JSONArray getPath() {
        return path;
    }

    public JSONObject getProperties() {
        // Never null, but the empty object is new on each call, so changes made to it are not
        // kept.
        return properties == null ? new JSONObject() : properties;
    }
}
