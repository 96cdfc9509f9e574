package com.fentenor.editor.testernew;

import android.util.Log;

/**
 * 测试页面日志
 */

public class AdhocT {
    private static final String TAG = "ADHOC_SDK";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
