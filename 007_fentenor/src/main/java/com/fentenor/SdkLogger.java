/*
 * Every method logs under the single tag, and a caller's tag argument becomes a prefix of the
 * message.
 */
package com.fentenor;

import android.util.Log;

/**
 * The SDK's logcat output under the tag ADHOC_SDK. Only errors are written when debugMode is off.
 */
public class SdkLogger {

    private static final String TAG = "ADHOC_SDK";

    /**
     * Read on each call, so a change takes effect for later calls; error and printException log
     * regardless of it.
     */
    public static boolean debugMode = false;

    public static void debug(String tag, String msg) {
        if (debugMode) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debugMode) {
            Log.i(TAG, tag + ": " + msg);
        }
    }

    public static void info(String msg) {
        if (debugMode) {
            Log.i(TAG, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (debugMode) {
            Log.v(TAG, tag + ": " + msg);
        }
    }

    public static void print(String msg) {
        if (debugMode) {
            Log.i(TAG, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(Throwable t) {
        // String.valueOf turns a missing message into the text null, so the entry and its stack
        // trace are still written.
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void printException(Throwable t) {
        // Same as error(Throwable), so it logs even with debugMode off.
        error(t);
    }

    public static void trace(Throwable t) {
        if (debugMode) {
            // Unlike error, this logs at warn level and only in debug mode; ParamManager uses it
            // for event strings it skips.
            Log.w(TAG, String.valueOf(t.getMessage()), t);
        }
    }
}
