package com.fentenor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON form of a property edit: {"property", "value", "type" when there is one}.
 */
public class JsonBuilder {

    public static JSONObject buildPropertyJson(Property property, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("property", property.getName());
            json.put("value", value);
            if (property.getType().length() > 0) {
                json.put("type", property.getType());
            }
        } catch (JSONException e) {
            AdhocLog.error(e);
        }
        return json;
    }
}
