package com.fentenor;

import android.view.View;
import android.view.ViewGroup;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Value checks and view helpers of the renderers.
 */
public class RenderUtils {

	/**
	 * The min flavor has no visual editor, so nothing is rendered.
	 */
	public static boolean isDisabled() {
		return SdkFlavor.isMin();
	}

	public static int countViews(View view) {
		int count = 1;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				count += countViews(group.getChildAt(i));
			}
		}
		return count;
	}

	public static boolean isInt(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static boolean isFloat(String value) {
		try {
			Float.parseFloat(value);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static boolean isBoolean(String value) {
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
	}

	public static boolean isColor(String value) {
		return value != null && value.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
	}

	public static float pxToDip(float px) {
		return px / AdhocTracker.sAdhocContext.getResources().getDisplayMetrics().density;
	}
}
