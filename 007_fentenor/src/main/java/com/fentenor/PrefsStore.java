/*
 * Static facade over one private SharedPreferences file. Until init has received a non-null
 * context, every getter returns its default and every putter returns false. Writes use commit, so
 * they block and report success. updateClientId compares a client id with the one cached through
 * PrefsHelper. On a change it wipes cached experiment data and requests fresh flags.
 */
package com.fentenor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.adhocsdk.ExperimentFlags;
import com.fentenor.adhocsdk.OnAdHocReceivedData;

public class PrefsStore {
    private static SharedPreferences prefs = null;

    public static void init(Context context) {
        // A null context leaves any earlier preferences instance in place.
        if (context == null) return;
        prefs = context.getSharedPreferences("ADHOC_SHARED_PREFERENCE", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(final String key, boolean defaultValue) {
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        } else
            return defaultValue;
    }


    public static boolean putBoolean(final String key, boolean value) {
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            // commit writes synchronously and returns whether the write succeeded; each putter
            // does the same.
            return editor.commit();
        }
        return false;
    }


    public static boolean putString(final String key, String value) {
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        }

        return false;
    }

    public static boolean putDouble(final String key, double value) {
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            // SharedPreferences has no double type, so the raw 64-bit pattern is stored as a long;
            // 1.0 is stored as 0x3FF0000000000000.
            editor.putLong(key, Double.doubleToRawLongBits(value));
            return editor.commit();
        }
        return false;
    }

    public static boolean putInt(final String key, int value) {
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            return editor.commit();
        } else
            return false;
    }

    public static boolean putLong(final String key, long value) {
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            return editor.commit();
        } else
            return false;
    }

    public static String getString(final String key) {
        return getString(key, "");
    }

    public static String getString(final String key, String defaultValue) {
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }

        return defaultValue;
    }


    public static int getInt(final String key, int defaultValue) {
        if (prefs != null) {
            return prefs.getInt(key, defaultValue);
        } else
            return defaultValue;
    }

    public static long getLong(final String key, long defaultValue) {
        if (prefs != null) {
            return prefs.getLong(key, defaultValue);
        } else
            return defaultValue;
    }

    public static double getDouble(final String key, double defaultValue) {
        try {
            if (prefs == null) {
                return defaultValue;
            }
            // The default is encoded the same way, so a missing key decodes back to defaultValue
            // exactly. A key stored with another type throws, which is caught below and yields the
            // default.
            return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits(defaultValue)));
        } catch (Throwable e) {
            SdkLogger.printException(e);
        }

        return defaultValue;
    }


    /**
     * Synchronized on the class so concurrent callers see a consistent cached id. Null or empty
     * input is returned unchanged. With no cached id, the result of PrefsHelper.saveClientId is
     * returned. The same id is returned as is. A different id is saved, caches are cleared, and
     * the new id is returned.
     */
    public synchronized static String updateClientId(String clientId) {
        if (TextUtils.isEmpty(clientId)) return clientId;
        String cachedClientId = PrefsHelper.getString("client_id", "");
        if (TextUtils.isEmpty(cachedClientId)) {
            return PrefsHelper.saveClientId(clientId);
        } else if (cachedClientId.equals(clientId)) {
            return clientId;
        } else if (!cachedClientId.equals(clientId)) {
            PrefsHelper.saveClientId(clientId);
            // 清空缓存
            clearCache();
            return clientId;
        }

        return "";
    }

    /**
     * Empties four stored flag and experiment strings, then clears FlagStore and
     * ExperimentManager. Only then does it request flags with the argument 20000 and a callback
     * that ignores the data.
     */
    private static void clearCache() {
        PrefsHelper.putString("adhoc_abtest_flags", "");
        PrefsHelper.putString("experiments", "");
        PrefsHelper.putString("adhoc_abtest_flags_auto_visual", "");
        PrefsHelper.putString("source_flags", "");
        FlagStore.clear();
        ExperimentManager.getInstance().reset();
        AdhocTracker.asyncGetFlag(20000, new OnAdHocReceivedData() {
            @Override
            public void onReceivedData(ExperimentFlags flag) {

            }
        });
    }

}
