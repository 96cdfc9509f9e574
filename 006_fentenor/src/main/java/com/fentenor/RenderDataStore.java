/*
 * Parses rules and events from the stored JSON on every call, with nothing cached, so setData
 * takes effect at the next read; hasData stays false until setData gets a non-null object.
 */
package com.fentenor;

import java.util.List;

import org.json.JSONObject;

/**
 * The visual experiment: {"changes": [...], "stats": [...]}, read per activity name.
 */
public class RenderDataStore {

    private JSONObject data;

    public void setData(JSONObject data) {
        this.data = data;
    }

    public List<RenderRuleSet> getRules(String activity) {
        return RenderRuleSet.parse(activity, data);
    }

    public List<RenderEvent> getEvents(String activity) {
        return RenderEvent.parse(activity, data);
    }

    public boolean hasData() {
        return data != null;
    }
}
