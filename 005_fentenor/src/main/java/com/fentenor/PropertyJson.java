package com.fentenor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A property as JSON for the render reports: {"property", "value", "type" when it has one}.
 */
public class PropertyJson {

	public static JSONObject toJson(ViewProperty property, String value) {
		JSONObject json = new JSONObject();
		try {
			json.put("property", property.getName()).put("value", value).putOpt("type", property.getType());
		} catch (JSONException e) {
			AdhocLog.logThrowable(e);
		}
		return json;
	}
}
