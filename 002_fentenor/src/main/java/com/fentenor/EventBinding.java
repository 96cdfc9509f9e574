package com.fentenor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A click-tracking rule of the "stats" array: the position path of a view and the event name its
 * clicks are tracked under.
 */
public class EventBinding extends ListItem {

    private String eventName;

    /**
     * Only entries of this page are kept; null when the config has no "stats" for it.
     */
    public static EventBinding[] parse(String page, JSONObject json) {
        JSONArray stats = json == null ? null : json.optJSONArray("stats");
        if (stats == null) {
            return null;
        }
        // The array has one slot per stats entry, and slots of skipped entries stay null, so
        // callers must skip nulls.
        EventBinding[] bindings = new EventBinding[stats.length()];
        boolean found = false;
        for (int i = 0; i < stats.length(); i++) {
            JSONObject item = stats.optJSONObject(i);
            JSONArray position = item == null ? null : item.optJSONArray("position");
            // The first position segment names the activity, and only entries whose activity
            // matches the page are kept.
            if (position == null || position.length() == 0
                    || !page.equals(position.optJSONObject(0).optString("activity"))) {
                continue;
            }
            EventBinding binding = new EventBinding();
            binding.eventName = item.optString("event");
            binding.setPositions(ViewPosition.parseAll(binding, position));
            binding.setPositionJson(position.toString());
            binding.setNewPosition(binding.toPositionJson(binding).toString());
            bindings[i] = binding;
            found = true;
        }
        // Null both when there is no "stats" array and when no entry matched the page.
        return found ? bindings : null;
    }

    public String getEventName() {
        return eventName;
    }

    @Override
    public String buildKey() {
        // The event name is appended, so the same view bound to two events gets two distinct keys.
        return baseKey + "#" + eventName;
    }
}
