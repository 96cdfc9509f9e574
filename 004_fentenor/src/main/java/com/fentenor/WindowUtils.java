package com.fentenor;

import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * The windows of the process and their popups (read through 008's RenderUtils), and the click
 * listeners for the stats.
 */
public class WindowUtils {

    /**
     * These are the roots of every window of the process, not only the given manager's.
     */
    public static View[] getRootViews(WindowManager windowManager) {
        return RenderUtils.getWindowViews();
    }

    public static WindowManager.LayoutParams[] getRootLayoutParams(WindowManager windowManager) {
        return RenderUtils.getWindowParams();
    }

    public static boolean isPopupWindow(View view) {
        return RenderUtils.isPopupWindow(view);
    }

    public static Object getPopupWindow(View popupDecorView) {
        return RenderUtils.getPopup(popupDecorView);
    }

    public static View getPopupContentView(Object popupWindow) {
        // Anything that is not a PopupWindow, null included, gives null.
        return popupWindow instanceof PopupWindow ? ((PopupWindow) popupWindow).getContentView() : null;
    }

    /**
     * The tracking listener for the view, not yet set on it.
     */
    public static TrackingClickListener createViewClick(View view, String eventName) {
        // The view's current listener stays until the caller sets this one.
        return TrackingClickListener.of(view, eventName);
    }
}
