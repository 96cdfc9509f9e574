/*
 * Static logging helpers. Every one checks LOG_ENABLED, which is false here, so the android Log
 * calls are skipped. Only logException and logThrowable still print, writing the exception's
 * toString to standard error. Null messages are dropped before the flag check, and so are empty
 * ones for the Long variants and null tags where a tag is taken. The Long variants split text into
 * 4000-character pieces so no single log entry exceeds that size.
 */
package com.fentenor;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    public static final Boolean LOG_ENABLED = false;

    public static void logInfo(String info) {
        if (info == null) {
            return;
        }
        if (LOG_ENABLED) {
            Log.i("ADHOC_SDK", info);
        }
    }

    public static void debug(String tag, String message) {
        if (message == null || tag == null) {
            return;
        }
        if (LOG_ENABLED) {
            Log.d(tag, message);
        }
    }

    public static void logInfoLong(String tag, String info) {

        if (TextUtils.isEmpty(info)) {
            return;
        }
        if (!LOG_ENABLED) {
            return;
        }

        int i = 0;
        String blockStr = "";

        int chunkSize = 4000;

        // i advances by 4000 on each pass and the last piece takes the remainder. For example, a
        // 4000-character text logs one piece, since 4000 <= 0 + 4000, and 4001 characters log 4000
        // then 1.
        while ((i < info.length())) {

            if ((info.length() <= (i + chunkSize))) {
                blockStr = info.substring(i);
            } else {
                blockStr = info.substring(i, i + chunkSize);
            }

            i += chunkSize;

            Log.i(tag, blockStr);

        }

    }

    public static void logWarningWithTag(String tag, String warn) {
        if (warn == null || tag == null) {
            return;
        }
        if (LOG_ENABLED) {
            Log.w(tag, warn);
        }
    }

    public static void logWarning(String warn) {

        logWarningWithTag("ADHOC_SDK", warn);

    }

    public static void logErrorLong(String tag, String info) {

        if (TextUtils.isEmpty(info)) {
            return;
        }

        if (!LOG_ENABLED) {
            return;
        }

        int i = 0;
        String blockStr = "";

        int chunkSize = 4000;

        while ((i < info.length())) {

            if ((info.length() < (i + chunkSize))) {
                blockStr = info.substring(i);
            } else {
                blockStr = info.substring(i, i + chunkSize);
            }

            i += chunkSize;

            Log.e(tag, blockStr);
        }

    }

    /**
     * With logging off, only the exception's toString reaches System.err, with no stack trace.
     * With logging on, the full trace is printed as well as a Log.e line.
     */
    public static void logException(Exception e) {

        if (e == null || e.toString() == null) {
            return;
        }

        if (LOG_ENABLED) {

            if (e != null) {
                e.printStackTrace();
            }

            Log.e("ADHOC_SDK", e.toString());
        } else {
            System.err.println(e.toString());
        }
    }

    public static void logThrowable(Throwable e) {
        if (e == null || e.toString() == null) {
            return;
        }

        if (LOG_ENABLED) {
            e.printStackTrace();

            Log.e("ADHOC_SDK", e.toString());
        } else {
            System.err.println(e.toString());
        }

    }

}
