/*
 * Thin wrapper over android.util.Log that writes under one fixed tag, and only while
 * SdkLogger.debugMode is true. The enabled flag is stored separately and is read only through its
 * accessors.
 */
package com.fentenor;

import android.util.Log;

public class DebugLog {

    private static boolean enabled = false;

    public static void debug(String tag, String event) {
        debug(tag, event, "unknown");
    }

    public static void debug(String tag, String event, String msg) {
        if (!SdkLogger.debugMode) {
            return;
        }
        Log.d("ADHOC_SDK", String.format("%s--%s--%s", tag, event, msg));
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, "");
    }

    public static void warn(String tag, String msg, String event) {
        if (!SdkLogger.debugMode) {
            return;
        }
        // Pads tag to 11 and msg to 12 characters, left-aligned, so columns line up; "Net" becomes
        // "Net" plus 8 spaces.
        Log.w("ADHOC_SDK", String.format("%1$-11s %2$-12s %3$s ", tag, msg, event));
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }
}
