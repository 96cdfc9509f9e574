package com.fentenor;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * App version lookup, version comparison and property-map serialisation.
 */
public class CommonUtils {

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Throwable e) {
			AdhocLog.error(e);
			return "";
		}
	}

	/**
	 * Compares dotted versions part by part as numbers: "1.10" is above "1.9", a missing part
	 * counts as 0, and a part that is not a number counts as 0.
	 */
	public static int compareVersion(String first, String second) {
		// Null compares like an empty version, so compareVersion(null, "0.0") is 0.
		String[] a = first == null ? new String[0] : first.trim().split("\\.");
		String[] b = second == null ? new String[0] : second.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? toNumber(a[i]) : 0;
			long y = i < b.length ? toNumber(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static long toNumber(String part) {
		try {
			// Non-digits are stripped first: "2b" reads as 2, "beta" as "" and so 0. More than 18
			// digits can overflow the long, which also gives 0.
			return Long.parseLong(part.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Keys are sorted, so equal maps give the same text.
	 */
	public static String toJsonString(Map<String, String> map) {
		if (map == null) {
			// A null map gives "", not "{}".
			return "";
		}
		return new JSONObject(new TreeMap<String, String>(map)).toString();
	}
}
