package com.fentenor;

import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Reads the windows of the process from the window manager's global list, knows a popup window by
 * its decor view and wraps click listeners for the stats.
 */
public class WindowUtils {

    /**
     * The root views of all windows, bottom first; empty when they cannot be read.
     */
    public static View[] getRootViews(WindowManager windowManager) {
        try {
            List<View> views = (List<View>) getGlobalField(windowManager, "mViews");
            return views.toArray(new View[0]);
        } catch (Throwable t) {
            AdhocLog.warn(t);
            return new View[0];
        }
    }

    /**
     * The layout params of the windows, in the order of getRootViews.
     */
    public static WindowManager.LayoutParams[] getRootLayoutParams(WindowManager windowManager) {
        try {
            List<WindowManager.LayoutParams> params = (List<WindowManager.LayoutParams>) getGlobalField(windowManager, "mParams");
            return params.toArray(new WindowManager.LayoutParams[0]);
        } catch (Throwable t) {
            AdhocLog.warn(t);
            return new WindowManager.LayoutParams[0];
        }
    }

    private static Object getGlobalField(WindowManager windowManager, String name) throws Exception {
        Object global = ReflectUtils.getFieldValue(windowManager.getClass().getDeclaredField("mGlobal"), windowManager);
        return ReflectUtils.getFieldValue(global.getClass().getDeclaredField(name), global);
    }

    public static boolean isPopupWindow(View view) {
        return view.getClass().getName().startsWith(PopupWindow.class.getName() + "$");
    }

    /**
     * The PopupWindow that owns the decor view, or null.
     */
    public static Object getPopupWindow(View popupDecorView) {
        try {
            return ReflectUtils.getFieldValue(popupDecorView.getClass().getDeclaredField("this$0"), popupDecorView);
        } catch (Throwable t) {
            AdhocLog.warn(t);
            return null;
        }
    }

    public static View getPopupContentView(Object popupWindow) {
        return popupWindow instanceof PopupWindow ? ((PopupWindow) popupWindow).getContentView() : null;
    }

    /**
     * The tracking listener for the view, not yet set on it.
     */
    public static TrackingClickListener createViewClick(View view, String eventName) {
        return TrackingClickListener.of(view, eventName);
    }
}
