package com.fentenor;

import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.fentenor.editor.AdhocEditorUtils;

/**
 * The pick of the window to render besides the activity's own, and the editor switch.
 */
public class PropertyValidator {

    /**
     * The root of the topmost dialog or popup window of the activity whose decor view is given: a
     * window of the activity's token (a dialog) or one attached to the decor's window (a popup).
     * Null when there is none.
     */
    public static View findTargetView(View[] rootViews, WindowManager.LayoutParams[] rootParams, View decorView) {
        int count = Math.min(rootViews.length, rootParams.length);
        IBinder activityToken = null;
        for (int i = 0; i < count; i++) {
            if (rootViews[i] == decorView) {
                activityToken = rootParams[i].token;
            }
        }
        for (int i = count - 1; i >= 0; i--) {
            IBinder token = rootParams[i].token;
            if (rootViews[i] != decorView && token != null && (token == activityToken || token == decorView.getWindowToken())) {
                return rootViews[i];
            }
        }
        return null;
    }

    public static boolean isVisualEditorEnabled() {
        return !AdhocEditorUtils.isMin();
    }
}
