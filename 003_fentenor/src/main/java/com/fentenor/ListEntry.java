package com.fentenor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What change specs and event bindings share: the path of nodes from the activity to the view,
 * kept with the JSON it came from as the entry's key.
 */
public abstract class ListEntry {

    private ChildNode[] nodes;
    private String key;

    /**
     * Reads the "position" array of one entry when its first node names the activity; false
     * otherwise.
     */
    boolean parsePosition(String activity, JSONObject json) {
        JSONArray position = json.optJSONArray("position");
        // The activity must not be null. The first node alone decides whether the entry belongs to
        // it.
        if (position == null || position.length() == 0
                || !activity.equals(position.optJSONObject(0).optString("activity"))) {
            return false;
        }
        nodes = new ChildNode[position.length()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = ChildNode.parse(position.optJSONObject(i));
        }
        // The key is the position array's JSON text, so two entries are equal when their paths
        // serialise alike, whatever their other fields.
        key = position.toString();
        return true;
    }

    public ChildNode[] getPath() {
        return nodes;
    }

    public String getKey() {
        return key;
    }

    /**
     * A path needs the activity, the decor view and at least one view below it.
     */
    public boolean isInvalid() {
        return nodes == null || nodes.length < 3;
    }

    @Override
    public boolean equals(Object o) {
        // The class must match too, so a change and a binding on the same path stay distinct. Only
        // parsed entries have a key.
        return o != null && o.getClass() == getClass() && key.equals(((ListEntry) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
