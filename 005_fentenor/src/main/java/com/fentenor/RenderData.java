package com.fentenor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One change of the server's JSON, {"properties": [...]}: the properties to apply to one view. The
 * object itself keys the backgrounds saved for it and its tracked renders.
 */
public class RenderData {

	private final ViewProperty[] properties;

	public RenderData(JSONObject json) throws JSONException {
		// getJSONArray throws when "properties" is missing or not an array, so such a change
		// cannot be built.
		JSONArray array = json.getJSONArray("properties");
		properties = new ViewProperty[array.length()];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new ViewProperty(array.getJSONObject(i));
		}
	}

	public ViewProperty[] getProperties() {
		return properties;
	}
}
