package com.fentenor;

import android.content.Context;
import android.graphics.Color;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Checks of property values, and dp/px conversion with the app's screen density.
 */
public class ValueUtils {

	public static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isFloat(String value) {
		try {
			Float.parseFloat(value);
			return true;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}

	public static boolean isColor(String value) {
		try {
			Color.parseColor(value);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int toPx(float dp) {
		return Math.round(dp * density());
	}

	public static float toDp(float px) {
		return px / density();
	}

	private static float density() {
		return AdhocTracker.sAdhocContext.getResources().getDisplayMetrics().density;
	}
}
