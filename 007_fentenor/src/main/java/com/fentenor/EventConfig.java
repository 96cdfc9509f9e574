package com.fentenor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件配置: a tag configuration, {"id": …, "enabled": …, "tags": [event name, …]}. A config
 * without tags applies to every event.
 */
public class EventConfig {

    private final JSONObject json;

    public EventConfig(JSONObject json) {
        this.json = json;
    }

    public boolean isEnabled() {
        // A missing key counts as enabled.
        return json.optBoolean("enabled", true);
    }

    public JSONArray getTags() {
        return json.optJSONArray("tags");
    }

    /**
     * Only an exact tag match counts. A config without tags never matches here, so a disabled one
     * of that kind drops nothing.
     */
    public boolean matchesTag(String name) {
        JSONArray tags = getTags();
        for (int i = 0; tags != null && i < tags.length(); i++) {
            if (tags.optString(i).equals(name)) {
                return true;
            }
        }
        return false;
    }

    public JSONObject toJson() {
        return json;
    }
}
