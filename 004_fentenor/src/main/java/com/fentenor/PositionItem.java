package com.fentenor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One step of a change's or stat's path. Step 0 names the page ("page", and "id", the page's
 * ViewHelper.getActivityId), step 1 the window root, the others a child: by "id_name", else by
 * "index" among all children or, with "class", by "child_index" among the children of that class
 * ("any_child" takes the child at "index" whatever its class). "pager" on a ViewPager step picks the
 * page of the next step; "row" marks the step of a list row and gives its adapter position.
 */
public class PositionItem {

    private String pageName;
    private int id;
    private String idName;
    private int index;
    private int pagerIndex;
    private String className;
    private boolean anyChild;
    private int childIndex;
    private int row;

    /**
     * Returns null when the array is missing or empty, or holds anything but objects.
     */
    static PositionItem[] parseAll(JSONArray array) {
        // An empty path has no page step, so it is rejected.
        if (array == null || array.length() == 0) {
            return null;
        }
        PositionItem[] positions = new PositionItem[array.length()];
        for (int i = 0; i < positions.length; i++) {
            JSONObject json = array.optJSONObject(i);
            // One non-object element rejects the whole path.
            if (json == null) {
                return null;
            }
            PositionItem position = new PositionItem();
            position.pageName = json.optString("page");
            // -1 marks an absent number, and absent strings read as empty.
            position.id = json.optInt("id", -1);
            position.idName = json.optString("id_name");
            position.index = json.optInt("index", -1);
            position.pagerIndex = json.optInt("pager", -1);
            position.className = json.optString("class");
            position.anyChild = json.optBoolean("any_child");
            position.childIndex = json.optInt("child_index", -1);
            // Row 0 is a valid adapter position; only -1 means no list row.
            position.row = json.optInt("row", -1);
            positions[i] = position;
        }
        return positions;
    }

    /**
     * The index of the list-row step of the path, -1 when the path enters no list row.
     */
    static int findRow(PositionItem[] positions) {
        for (int i = 0; i < positions.length; i++) {
            // The first row step wins when a path has more than one.
            if (positions[i].row >= 0) {
                return i;
            }
        }
        return -1;
    }

    public String getPageName() {
        return pageName;
    }

    public int getId() {
        return id;
    }

    public String getIdName() {
        return idName;
    }

    public int getIndex() {
        return index;
    }

    public int getPagerIndex() {
        return pagerIndex;
    }

    public String getClassName() {
        return className;
    }

    public boolean isAnyChild() {
        return anyChild;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public int getRow() {
        return row;
    }

    @Override
    public String toString() {
        return "PositionItem{page=" + pageName + ", idName=" + idName + ", index=" + index + ", class=" + className
                + ", childIndex=" + childIndex + ", row=" + row + "}";
    }
}
