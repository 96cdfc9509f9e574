package com.fentenor;

import android.app.Activity;
import android.content.Context;

import com.fentenor.editor.AdhocFloatWindowManager;

/**
 * The editor's entry on an editable screen: the floating icon of the editor module.
 */
public class EditorBridge {

    /**
     * Returned as Object, so callers need no editor type; attach and detach throw
     * ClassCastException for anything else.
     */
    public static Object create(Context context) {
        return new AdhocFloatWindowManager(context);
    }

    public static void attach(Object editor, Activity activity) {
        ((AdhocFloatWindowManager) editor).add(activity);
    }

    public static void detach(Object editor, Activity activity) {
        ((AdhocFloatWindowManager) editor).remove(activity);
    }
}
