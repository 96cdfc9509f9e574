package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public class ListenerFactory {

    public static View.OnTouchListener getOnTouchListener(View view) {
        // Null when the view has no listener info or the field cannot be read.
        return ReflectUtils.getListener(view, "mOnTouchListener");
    }

    /**
     * The editor's touch hook on the window while editing; no editor connects in this line.
     */
    public static void hookWindow(Window window, Activity activity) {
        // Only logs; the window is left unchanged.
        Logger.debug("ListenerFactory", "hookWindow -------- " + activity.getClass().getName());
    }
}
