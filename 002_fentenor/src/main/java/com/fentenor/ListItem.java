package com.fentenor;

import android.os.Parcel;

import org.json.JSONArray;

/**
 * A rule addressed by a position path: entry 0 names the activity, the rest walk the view tree.
 * Rules whose path passes a list row can be merged with the other rows of the same list.
 */
public abstract class ListItem {

    protected boolean dialog;
    protected ViewPosition[] positions;
    /**
     * Starts non-null so buildKey, equals and hashCode work before setNewPosition is called.
     */
    protected String baseKey = "";
    private String positionJson;
    private boolean hasRow;

    public ListItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; change both together.
     */
    protected ListItem(Parcel in) {
        dialog = in.readInt() == 1;
        positions = in.createTypedArray(ViewPosition.CREATOR);
        baseKey = in.readString();
        positionJson = in.readString();
        hasRow = in.readInt() == 1;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dialog ? 1 : 0);
        dest.writeTypedArray(positions, flags);
        dest.writeString(baseKey);
        dest.writeString(positionJson);
        dest.writeInt(hasRow ? 1 : 0);
    }

    public ViewPosition[] getPositions() {
        return positions;
    }

    public void setPositions(ViewPosition[] positions) {
        this.positions = positions;
    }

    public void setDialog(boolean dialog) {
        this.dialog = dialog;
    }

    public String getPositionJson() {
        return positionJson;
    }

    public void setPositionJson(String positionJson) {
        this.positionJson = positionJson;
    }

    public JSONArray toPositionJson(ListItem item) {
        return ViewPosition.toJsonArray(item.positions);
    }

    /**
     * The normalized position path is the identity the keys are built on.
     */
    public void setNewPosition(String newPosition) {
        // Items with the same normalized path are equal, whatever their dialog flag or raw
        // positions.
        this.baseKey = newPosition;
    }

    public void setHasRow(boolean hasRow) {
        this.hasRow = hasRow;
    }

    public boolean isMergeable() {
        // Only the flag given to setHasRow decides this; getKey does not consult it.
        return hasRow;
    }

    /**
     * The path up to the first row, so the rows of one list share a key.
     */
    public String getKey() {
        JSONArray path = new JSONArray();
        JSONArray all = ViewPosition.toJsonArray(positions);
        for (int i = 0; i < all.length(); i++) {
            // Entries 0 and 1 are always kept. For a path of 5 where entry 3 is a row, the key
            // holds entries 0 to 2; with no row it holds the whole path.
            if (i >= 2 && positions[i].hasRow()) {
                break;
            }
            path.put(all.opt(i));
        }
        return path.toString();
    }

    /**
     * A path shorter than activity plus decor view addresses no view.
     */
    public boolean isInvalid() {
        // Activity plus decor alone, length 2, is invalid, so at least 3 entries are needed.
        return positions == null || positions.length <= 2;
    }

    public String buildKey() {
        return baseKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListItem && buildKey().equals(((ListItem) o).buildKey());
    }

    @Override
    public int hashCode() {
        return buildKey().hashCode();
    }
}
