/*
 * Static wrapper around one private SharedPreferences file, opened once in the static initialiser
 * from AdhocTracker.sAdhocContext. That context must therefore be set before anything here is
 * first used. Every put commits synchronously and returns commit's result, which is false when the
 * write fails. The plain getters fall back to false, 0f, 0L or an empty string for absent keys.
 */
package com.fentenor;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenor.adhocsdk.AdhocTracker;

public class Preferences {


    private static SharedPreferences prefs = null;

    static {

        prefs = AdhocTracker.sAdhocContext
                .getSharedPreferences("ADHOC_SHARED_PREFERENCE", Context.MODE_PRIVATE);
    }


    public static boolean getBoolean(String key) {

        return prefs.getBoolean(key, false);
    }

    public static boolean putBoolean(String key, boolean value) {

        SharedPreferences.Editor edit = prefs.edit();

        edit.putBoolean(key, value);

        // commit writes on the calling thread before it returns, so each put blocks the thread
        // until the file is written.
        return edit.commit();
    }


    /**
     * Returns null for a null context. Same name and mode, so this opens the same file as prefs.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        } else {
            return context.getSharedPreferences("ADHOC_SHARED_PREFERENCE", Context.MODE_PRIVATE);
        }
    }

    public static SharedPreferences getDefaultPrefs() {
        return getPrefs(AdhocTracker.sAdhocContext);
    }


    public static boolean putString(String key, String value) {

        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(key, value);

        Logger.logInfoLong("CacheUtils", String.format("Save experiment to local sharepreferences,\nkey = %s \nvalue = %s "
                , key, value));

        return edit.commit();
    }


    public static boolean putFloat(String key, float value) {

        SharedPreferences.Editor edit = prefs.edit();

        edit.putFloat(key, value);

        return edit.commit();
    }


    public static boolean putLong(String key, long value) {

        SharedPreferences.Editor edit = prefs.edit();

        edit.putLong(key, value);

        return edit.commit();
    }


    /**
     * A missing key gives the same result as a stored empty string, so callers cannot tell the two
     * apart.
     */
    public static String getString(String key) {

        return getStringOrDefault(key, "");
    }

    public static String getStringOrDefault(String key, String defValue) {

        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // here rather than returning the default.
        return prefs.getString(key, defValue);
    }

    public static long getLongOrDefault(String key, long defValue) {

        return prefs.getLong(key, defValue);
    }



    public static float getFloat(String key) {

        return prefs.getFloat(key, 0f);
    }

    public static long getLong(String key) {

        return prefs.getLong(key, 0L);
    }


    /**
     * Both methods lock the Preferences class, so getClientId and setClientId do not interleave
     * with each other. The other static methods take no lock and can still run alongside them.
     */
    public static synchronized String getClientId() {

        return getString("client_id");
    }

    public static synchronized void setClientId(String clientId) {

        putString("client_id", clientId);
    }

}
