package com.fentenor.editor.testernew;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper for reading and writing string values in the shared preferences.
 */

class AdhocCacheUtils {

    /**
     * Stays null until init runs; the save and get methods dereference it, so init must be called
     * first.
     */
    private static SharedPreferences sPreferences = null;

    public static void init(Context context) {
        // Only the first call opens the file, and later contexts are ignored.
        if (sPreferences != null) {
            return;
        }
        // Uses the application context, so the static field does not hold on to an Activity.
        sPreferences = context.getApplicationContext()
                .getSharedPreferences(AdhocConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static boolean saveStringShareData(String key, String value) {
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write reached storage.
        return editor.commit();
    }

    public static String getStringShareData(String key) {
        // An absent key reads as an empty string rather than null.
        return getStringShareData(key, "");
    }

    public static String getStringShareData(String key, String defaultValue) {
        return sPreferences.getString(key, defaultValue);
    }
}
