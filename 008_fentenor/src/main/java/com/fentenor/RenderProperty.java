/*
 * Wraps one property's JSON and reads it with opt getters, whose string values default to the
 * empty string. setValue edits the wrapped object in place, and equality and hashing both use the
 * JSON text.
 */
package com.fentenor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One property of a change: {"name", "value", "old_value"}, and for images "image_type" (10001 url,
 * 10002 colour, 10003 none).
 */
public class RenderProperty {

	private final JSONObject json;

	private RenderProperty(JSONObject json) {
		this.json = json;
	}

	public static RenderProperty fromJson(JSONObject json) {
		// Null input becomes an empty object, so the getters never run on null JSON.
		return new RenderProperty(json == null ? new JSONObject() : json);
	}

	public String getName() {
		return json.optString("name");
	}

	public String getValue() {
		return json.optString("value");
	}

	/**
	 * Changing the value also changes hashCode, so don't call this while the property is a key in
	 * a hash-based collection.
	 */
	public void setValue(String value) {
		try {
			json.put("value", value);
		} catch (JSONException e) {
			AdhocLog.error(e);
		}
	}

	public String getOldValue() {
		return json.optString("old_value");
	}

	public int getImageType() {
		// A missing or non-numeric image_type defaults to 10002.
		return json.optInt("image_type", 10002);
	}

	@Override
	public boolean equals(Object o) {
		// Compares against o.toString(), which for a RenderProperty is its JSON text, so two
		// properties are equal only when those texts match exactly.
		return o instanceof RenderProperty && json.toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return json.toString().hashCode();
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
