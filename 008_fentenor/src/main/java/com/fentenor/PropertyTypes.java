/*
 * Maps each property name to 1000 plus its index in NAMES, built once at class load. The null
 * slots leave codes 1003 to 1006 without a name. For example, "text" sits at index 12 and gets
 * 1012.
 */
package com.fentenor;

import java.util.HashMap;
import java.util.Map;

/**
 * Property name to the code the renderers switch on; unknown names give -1.
 */
public class PropertyTypes {

	/**
	 * The array order fixes the codes, so inserting or removing an entry shifts every code after
	 * it.
	 */
	private static final String[] NAMES = {"background", "alpha", "visibility", null, null, null, null,
			"paddingLeft", "paddingTop", "paddingRight", "paddingBottom", "layoutGravity", "text", "textColor",
			"textSize", "ellipsize", "maxLines", "width", "height", "gravity", "image", "orientation", "hint",
			"maxValue", "minValue", "checked", "indeterminate", "progress", "max", "numStars", "rating",
			"stepSize", "typeface", "textIsSelectable", "verticalScrollBar", "x", "y"};

	private static final Map<String, Integer> TYPES = new HashMap<String, Integer>();

	static {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i] != null) {
				TYPES.put(NAMES[i], 1000 + i);
			}
		}
	}

	public static int getType(String name) {
		// A null name skips the lookup and, like an unknown name, gives -1.
		Integer type = name == null ? null : TYPES.get(name);
		return type == null ? -1 : type;
	}
}
