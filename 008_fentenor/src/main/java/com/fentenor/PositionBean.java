/*
 * Wraps one JSON step of a view path and reads it with opt getters, so absent keys give defaults
 * instead of exceptions; parse turns a JSON array into the steps in order.
 */
package com.fentenor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One step of a view path: {"activity"} first, then {"view", "index", "row", "cur_item"}.
 */
public class PositionBean {

	private final JSONObject json;

	public PositionBean(JSONObject json) {
		this.json = json;
	}

	static PositionBean[] parse(JSONArray array) {
		if (array == null) {
			return null;
		}
		PositionBean[] positions = new PositionBean[array.length()];
		for (int i = 0; i < positions.length; i++) {
			JSONObject item = array.optJSONObject(i);
			// A non-object element becomes an empty step, so indexes stay aligned with the array
			// and its getters return their defaults.
			positions[i] = new PositionBean(item == null ? new JSONObject() : item);
		}
		return positions;
	}

	public String getName() {
		// Falls back to "view" when "activity" is absent, and gives the empty string when neither
		// is present.
		return json.optString("activity", json.optString("view"));
	}

	public int getIndex() {
		// -1 means the key is absent or not a number; row and page use the same convention.
		return json.optInt("index", -1);
	}

	public int getRowIndex() {
		return json.optInt("row", -1);
	}

	public int getPageIndex() {
		return json.optInt("cur_item", -1);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
