package com.fentenor;

import android.app.Activity;

/**
 * Screens the renderer leaves alone: the SDK's own.
 */
public class ActivityFilter {

    public static boolean isIgnored(Activity activity) {
        String name = activity.getClass().getName();
        // Matched by package prefix, so every class under either editor package is skipped.
        return name.startsWith("com.fentenor.editor.") || name.startsWith("com.adhocsdk.editor.");
    }
}
