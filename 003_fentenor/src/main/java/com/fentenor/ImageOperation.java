package com.fentenor;

/**
 * What a background or image property sets: 10001 an image URL, 10002 a colour, 10003 nothing.
 */
public class ImageOperation {

    public static int fromType(String type) {
        if ("image".equals(type)) {
            return 10001;
        }
        if ("color".equals(type)) {
            return 10002;
        }
        // Any other type, null included, gives -1.
        return "none".equals(type) ? 10003 : -1;
    }
}
