package com.fentenor;

import java.util.HashMap;
import java.util.Map;

/**
 * Property names of the editor's change rules and the codes the renderers switch on.
 */
public class PropertyKeys {

    private static final Map<String, Integer> IDS = new HashMap<>();

    static {
        // Each code is 1000 plus the index, so "text" is 1012. The nulls reserve 1003 to 1006, and
        // inserting or reordering names shifts every later code.
        String[] names = {"background", "alpha", "visibility", null, null, null, null,
                "padding_top", "padding_bottom", "padding_left", "padding_right", "linear_gravity",
                "text", "text_color", "text_size", "ellipsize", "max_lines", "width", "height",
                "gravity", "image", "orientation", "hint", "max_value", "min_value", "checked",
                "indeterminate", "progress", "max", "num_stars", "rating", "step_size", "typeface",
                "text_selectable", "scrollbar", "x", "y"};
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                IDS.put(names[i], 1000 + i);
            }
        }
    }

    /**
     * The code of a property name (1000 background ... 1036 y), or -1 for an unknown name.
     */
    public static int getId(String name) {
        Integer id = IDS.get(name);
        // A null name is also unknown and gives -1.
        return id == null ? -1 : id;
    }
}
