package com.fentenor;

import org.json.JSONObject;

/**
 * One property of a change, as the server sends it: {"property", "value", "old_value", "type"}.
 */
public class ViewProperty {

	private final String name;
	private final String newValue;
	private final String oldValue;
	private final String type;

	public ViewProperty(JSONObject json) {
		// A missing name or value reads as an empty string. A missing type stays null, so null and
		// "" differ.
		name = json.optString("property");
		newValue = json.optString("value");
		oldValue = json.optString("old_value");
		type = json.optString("type", null);
	}

	public String getName() {
		return name;
	}

	public String getNewValue() {
		return newValue;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getType() {
		return type;
	}
}
