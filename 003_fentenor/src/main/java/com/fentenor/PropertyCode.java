/*
 * Maps a property name to a numeric code, which is 1000 plus the name's index in NAMES, and gives
 * -1 for a name that is not listed. The four null slots keep codes 1003 to 1006 unassigned.
 */
package com.fentenor;

/**
 * Codes of the property names a change carries: 1000 + the name's place in NAMES.
 */
public class PropertyCode {

    /**
     * Each entry's index fixes its code: "alpha" is 1001, "paddingTop" is 1007 and "y" is 1036.
     */
    static final String[] NAMES = {
            "background", "alpha", "visibility", null, null, null, null,
            "paddingTop", "paddingBottom", "paddingLeft", "paddingRight", "layoutGravity",
            "text", "textColor", "textSize", "ellipsize", "maxLines", "width", "height", "gravity",
            "src", "orientation", "hint", "maxValue", "minValue", "checked", "indeterminate",
            "progress", "max", "numStars", "rating", "stepSize", "textStyle", "textIsSelectable",
            "verticalScrollBarEnabled", "x", "y"};

    /**
     * -1 for an unknown name.
     */
    public static int fromName(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            // The null check is needed because equals is called on the table entry. A null
            // argument never matches, so fromName(null) returns -1.
            if (NAMES[i] != null && NAMES[i].equals(name)) {
                return 1000 + i;
            }
        }
        return -1;
    }
}
