package com.fentenor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One entry of "stats": the view whose clicks are tracked under the event name.
 */
public class RenderEvent extends BaseBean {

	RenderEvent(JSONObject json) {
		super(json);
	}

	public static List<RenderEvent> parse(String activity, JSONObject data) {
		// Always returns a new list, which may be empty.
		List<RenderEvent> list = new ArrayList<RenderEvent>();
		for (JSONObject item : entriesFor(activity, data, "stats")) {
			list.add(new RenderEvent(item));
		}
		return list;
	}

	public String getName() {
		// A missing "event_name" gives the empty string.
		return json.optString("event_name");
	}
}
