/*
 * Checks once, by loading the OAID helper class by name, whether that SDK is on the classpath, and
 * caches the answer.
 */
package com.fentenor;

import android.content.Context;

/**
 * Whether the app ships the vendor OAID SDK.
 */
public class OaidSupport {

    /**
     * Null until the first call; both outcomes are stored under the lock, so the class lookup runs
     * at most once.
     */
    private static Boolean available;

    public static synchronized boolean isAvailable(Context context) {
        if (available == null) {
            try {
                Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
                available = true;
            } catch (Throwable e) {
                available = false;
            }
        }
        return available;
    }
}
