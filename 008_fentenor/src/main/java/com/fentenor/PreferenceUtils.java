/*
 * Each call looks up the preference file again from the SDK's static context. While that context
 * is null, getters return their defaults and setters drop the value without error. Writes use
 * apply, so the in-memory value changes at once and the disk write happens asynchronously.
 */
package com.fentenor;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * The SDK's shared preference file, ADHOC_SHARED_PREFERENCE; every getter falls back to its default
 * while the SDK has no context.
 */
public class PreferenceUtils {

	/**
	 * Returns null until the context is set, so every caller must check for null, as each helper
	 * below does.
	 */
	public static SharedPreferences getPreferences() {
		Context context = AdhocTracker.sAdhocContext;
		if (context == null) {
			return null;
		}
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences("ADHOC_SHARED_PREFERENCE", Context.MODE_PRIVATE);
	}

	public static long getLong(String key, long defValue) {
		SharedPreferences preferences = getPreferences();
		return preferences == null ? defValue : preferences.getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			// The edit is lost, not queued, if the context is still null at this point.
			preferences.edit().putLong(key, value).apply();
		}
	}

	public static float getFloat(String key) {
		SharedPreferences preferences = getPreferences();
		// The default is fixed at 0f, so a stored 0 and a missing key look the same.
		return preferences == null ? 0f : preferences.getFloat(key, 0f);
	}

	public static void putFloat(String key, float value) {
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			preferences.edit().putFloat(key, value).apply();
		}
	}

	/**
	 * A missing key and a missing context both give the empty string.
	 */
	public static String getString(String key) {
		return getString(key, "");
	}

	public static String getString(String key, String defValue) {
		SharedPreferences preferences = getPreferences();
		return preferences == null ? defValue : preferences.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			preferences.edit().putString(key, value).apply();
		}
	}

	public static boolean getBoolean(String key) {
		SharedPreferences preferences = getPreferences();
		// False comes back for a missing context, a missing key or a stored false alike.
		return preferences != null && preferences.getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			preferences.edit().putBoolean(key, value).apply();
		}
	}
}
