package com.fentenor;

import org.json.JSONObject;

/**
 * One node of a view path: the activity (node 0), or a view with its child index, its adapter row
 * (-1 outside lists) and, for a ViewPager, its current item.
 */
public class ChildNode {

    private String activity;
    private int index;
    private int row;
    private int value;

    static ChildNode parse(JSONObject json) {
        ChildNode node = new ChildNode();
        // Missing fields fall back to "" for the activity and -1 for the numbers, so -1 means
        // absent for index, row and current item.
        node.activity = json.optString("activity", "");
        node.index = json.optInt("index", -1);
        node.row = json.optInt("row", -1);
        node.value = json.optInt("cur_item", -1);
        return node;
    }

    public String getActivity() {
        return activity;
    }

    public int getIndex() {
        return index;
    }

    public int getRow() {
        return row;
    }

    /**
     * The ViewPager's current item, or -1.
     */
    public int getValue() {
        return value;
    }
}
