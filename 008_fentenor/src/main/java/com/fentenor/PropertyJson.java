package com.fentenor;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A property as JSON for the render reports: {"property", "value", "type" when it has one}.
 */
public class PropertyJson {

	public static JSONObject toJson(String name, String value, String type) {
		JSONObject json = new JSONObject();
		try {
			// A null value leaves "value" out, because JSONObject.put removes a key given null.
			json.put("property", name).put("value", value);
			if (!TextUtils.isEmpty(type)) {
				json.put("type", type);
			}
		} catch (JSONException e) {
			AdhocLog.logThrowable(e);
		}
		return json;
	}
}
