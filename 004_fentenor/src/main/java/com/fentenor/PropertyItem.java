package com.fentenor;

import org.json.JSONObject;

/**
 * One property of a change: its code as "key" (see PropertyTypeMapper), for a background or image
 * the kind of value as "mapping" (see ImagePropertyMapper), the value to set and the value the editor
 * saw before.
 */
public class PropertyItem {

    private final String key;
    private final String mappingKey;
    private final String value;
    private final String oldValue;

    private PropertyItem(JSONObject json) {
        // Missing fields read as empty strings, so a parsed property never holds null.
        key = json.optString("key");
        mappingKey = json.optString("mapping");
        value = json.optString("value");
        oldValue = json.optString("old_value");
    }

    static PropertyItem parse(JSONObject json) {
        // Only a missing JSON object is rejected; any object parses.
        return json == null ? null : new PropertyItem(json);
    }

    public String getKey() {
        return key;
    }

    public String getMappingKey() {
        return mappingKey;
    }

    public String getValue() {
        return value;
    }

    public String getOldValue() {
        return oldValue;
    }

    @Override
    public String toString() {
        return "PropertyItem{key=" + key + ", mapping=" + mappingKey + ", value=" + value + "}";
    }
}
