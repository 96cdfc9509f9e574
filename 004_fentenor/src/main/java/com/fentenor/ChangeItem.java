package com.fentenor;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One element of the visual config's "changes": the path of a view ("positions") and the properties
 * set on it. A "disabled" change is skipped; a "locked" one sets its text without pinning it.
 */
public class ChangeItem {

    private PositionItem[] positions;
    private PropertyItem[] properties;
    private boolean disabled;
    private boolean locked;

    /**
     * Returns null when the path or the properties are missing or malformed.
     */
    public static ChangeItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing or empty path gives null here and rejects the change.
        PositionItem[] positions = PositionItem.parseAll(json.optJSONArray("positions"));
        JSONArray array = json.optJSONArray("properties");
        if (positions == null || array == null) {
            return null;
        }
        ChangeItem change = new ChangeItem();
        change.positions = positions;
        change.properties = new PropertyItem[array.length()];
        for (int i = 0; i < array.length(); i++) {
            change.properties[i] = PropertyItem.parse(array.optJSONObject(i));
            // A single missing property object rejects the whole change, not just that property.
            if (change.properties[i] == null) {
                return null;
            }
        }
        // Absent flags read as false.
        change.disabled = json.optBoolean("disabled");
        change.locked = json.optBoolean("locked");
        return change;
    }

    /**
     * The page the change belongs to, named by the first step of its path.
     */
    public String getKey() {
        // parse guarantees at least one step; a step without "page" gives the empty string.
        return positions[0].getPageName();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public PositionItem[] getPositions() {
        return positions;
    }

    public PropertyItem[] getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "ChangeItem{positions=" + Arrays.toString(positions) + ", properties=" + Arrays.toString(properties) + "}";
    }
}
