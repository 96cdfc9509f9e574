package com.fentenor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A click on list rows to track: {"path": [row, child index, …], "event": name}.
 */
public class TrackItem {

    private final JSONArray path;
    private final String eventName;

    public TrackItem(JSONObject json) {
        path = json.optJSONArray("path");
        // A missing event name becomes the empty string. A missing path stays null, giving row -1.
        eventName = json.optString("event");
    }

    public JSONArray getPath() {
        return path;
    }

    public String getEventName() {
        return eventName;
    }
}
