package com.fentenor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Click tracking on one view: the path to it and the event tracked on each click, from the
 * "stats" array of a change set.
 */
public class EventBinding extends ListEntry {

    private String eventName;

    /**
     * The bindings whose path starts at this activity; null when there are none.
     */
    public static EventBinding[] parseAll(String activity, JSONObject json) {
        JSONArray stats = json == null ? null : json.optJSONArray("stats");
        List<EventBinding> bindings = new ArrayList<>();
        for (int i = 0; stats != null && i < stats.length(); i++) {
            EventBinding binding = new EventBinding();
            // Non-object entries and entries for other activities are skipped.
            JSONObject stat = stats.optJSONObject(i);
            if (stat != null && binding.parsePosition(activity, stat)) {
                // A missing event_name becomes "", which isInvalid rejects; parseAll still returns
                // such bindings.
                binding.eventName = stat.optString("event_name");
                bindings.add(binding);
            }
        }
        return bindings.isEmpty() ? null : bindings.toArray(new EventBinding[0]);
    }

    @Override
    public boolean isInvalid() {
        return super.isInvalid() || eventName.length() == 0;
    }

    public String getEventName() {
        return eventName;
    }
}
