package com.fentenor;

/**
 * Value types of an image or background property: 10001 image URL, 10002 color, 10003 clear.
 */
public class ValueTypes {

    public static int getId(String type) {
        if ("image".equals(type)) {
            return 10001;
        } else if ("color".equals(type)) {
            return 10002;
        } else if ("clear".equals(type)) {
            return 10003;
        }
        // Null and any other type give -1.
        return -1;
    }
}
