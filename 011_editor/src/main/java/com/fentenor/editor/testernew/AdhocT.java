/*
 * Static wrappers that pass test-screen log messages and throwables to AdhocLog's info and error
 * levels.
 */
package com.fentenor.editor.testernew;

import com.fentenor.AdhocLog;

/**
 * 测试页面日志
 */

public class AdhocT {

    public static void i(String msg) {
        AdhocLog.info(msg);
    }

    public static void e(String msg) {
        AdhocLog.error(msg);
    }

    public static void e(Throwable e) {
        AdhocLog.error(e);
    }
}
