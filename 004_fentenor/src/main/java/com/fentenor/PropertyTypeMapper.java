package com.fentenor;

/**
 * Maps a property key of the visual config to the code the renderers switch on. The key is the code
 * itself, 1000 to 1036.
 */
public class PropertyTypeMapper {

    /**
     * Returns -1 for a key that is no property code.
     */
    public static int getTypeCode(String key) {
        // E.g. "1005" gives 1005, while "999" and "1037" give -1.
        int code = RenderUtils.isInt(key) ? Integer.parseInt(key) : -1;
        return code >= 1000 && code <= 1036 ? code : -1;
    }
}
