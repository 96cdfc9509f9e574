package com.fentenor;

import android.view.View;
import android.view.WindowManager;

import com.fentenor.editor.AdhocEditorUtils;

/**
 * The pick of the window to render besides the activity's own, and the editor switch.
 */
public class PropertyValidator {

    /**
     * The root of the topmost dialog or popup window above the activity's decor view, or null.
     */
    public static View findTargetView(View[] rootViews, WindowManager.LayoutParams[] rootParams, View decorView) {
        // Null when no dialog or popup lies above the decor view; then only the activity's own
        // window is rendered.
        return RenderUtils.findTopView(rootViews, rootParams, decorView);
    }

    public static boolean isVisualEditorEnabled() {
        return !AdhocEditorUtils.isMin();
    }
}
