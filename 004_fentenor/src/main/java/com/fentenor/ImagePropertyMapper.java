package com.fentenor;

/**
 * Maps the value kind of a background or image property to its code: 10001 an image URL, 10002 a
 * colour, 10003 clear.
 */
public class ImagePropertyMapper {

    /**
     * Returns -1 for any other kind.
     */
    public static int getImageType(String mappingKey) {
        // A number outside 10001 to 10003, such as 10004, also gives -1.
        int code = RenderUtils.isInt(mappingKey) ? Integer.parseInt(mappingKey) : -1;
        return code >= 10001 && code <= 10003 ? code : -1;
    }
}
