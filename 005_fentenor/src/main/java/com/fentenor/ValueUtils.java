package com.fentenor;

import android.content.Context;
import android.graphics.Color;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Colour check, and dp to px conversion with the app's screen density.
 */
public class ValueUtils {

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

	private static float density() {
		return AdhocTracker.sAdhocContext.getResources().getDisplayMetrics().density;
	}
}
