package com.fentenor.adhocsdk;

import android.content.Context;

import com.fentenor.FlagProvider;
import com.fentenor.TrackerUtils;

/**
 * The SDK's facade: event tracking and typed flag lookup. It works once AdhocConfig.apply has set
 * the context and the app key.
 */
public class AdhocTracker {

    /**
     * Application context for SDK-wide lookups. It stays null until AdhocConfig.apply sets it.
     */
    public static Context sAdhocContext;

    public static String APPKEY;

    /**
     * Tester devices upload at once and refresh flags on every lookup.
     */
    public static boolean isTesterDevices;

    public static void track(String key, Number value) {
        TrackerUtils.track(key, value, null);
    }

    public static String getFlag(String key, String defaultValue) {
        Object value = FlagProvider.getInstance().getFlags().getFlag(key);
        // A flag of another type gives the default. A String flag asked for with the Number 7
        // returns 7.
        return value instanceof String ? (String) value : defaultValue;
    }

    public static boolean getFlag(String key, Boolean defaultValue) {
        Object value = FlagProvider.getInstance().getFlags().getFlag(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /**
     * Any Number subtype counts. A flag of 0.15 comes back as a Double even when the default is
     * the Integer 0.
     */
    public static Number getFlag(String key, Number defaultValue) {
        Object value = FlagProvider.getInstance().getFlags().getFlag(key);
        return value instanceof Number ? (Number) value : defaultValue;
    }
}
