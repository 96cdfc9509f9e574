package com.fentenor;

/**
 * Maps a property name of a change to its code, 1000 + the name's index below; -1 when unknown.
 */
public class PropertyCodes {

	/**
	 * Order fixes the codes: adding or removing a name shifts every later code. Example: max_value
	 * at index 23 gives 1023. Indices 3 to 6 stay unused.
	 */
	private static final String[] NAMES = {"background", "alpha", "visibility", null, null, null, null,
			"padding_top", "padding_bottom", "padding_left", "padding_right", "linear_gravity", "text",
			"text_color", "text_size", "ellipsize", "max_lines", "width", "height", "gravity", "src",
			"orientation", "hint", "max_value", "min_value", "checked", "indeterminate", "progress", "max",
			"num_stars", "rating", "step_size", "typeface", "text_selectable", "vertical_scrollbar", "x", "y"};

	public static int codeOf(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			// A null name matches nothing, not even the null slots, and gives -1.
			if (name != null && name.equals(NAMES[i])) {
				return 1000 + i;
			}
		}
		return -1;
	}
}
