package com.fentenor;

import org.json.JSONArray;

/**
 * The list row a rule names, the first entry of its path (-1 when it names none).
 */
public class ItemPosition {

    private final int row;

    private ItemPosition(JSONArray path) {
        // A missing or empty path, or a non-numeric first entry, gives -1.
        row = path == null ? -1 : path.optInt(0, -1);
    }

    public static ItemPosition fromChange(ChangeItem item) {
        return new ItemPosition(item.getPath());
    }

    public static ItemPosition fromTrack(TrackItem item) {
        return new ItemPosition(item.getPath());
    }

    public int getRow() {
        return row;
    }
}
