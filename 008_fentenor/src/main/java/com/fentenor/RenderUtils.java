package com.fentenor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.List;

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

	/**
	 * The app's own version code, or 0 when the package manager cannot find the package.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AdhocLog.error(e);
			return 0;
		}
	}

	/**
	 * The topmost window root above the activity's decor view (a dialog or a popup), or null when
	 * the decor view is on top.
	 */
	public static View findTopView(View[] views, WindowManager.LayoutParams[] params, View decorView) {
		// Walks from the last, topmost window down, so the first match is the highest one. params
		// must be at least as long as views and in the same order.
		for (int i = views.length - 1; i >= 0; i--) {
			if (views[i] == decorView) {
				return null;
			}
			int type = params[i].type;
			// Application windows through sub-windows qualify, which covers dialogs and popups.
			// System window types and hidden windows are passed over.
			if (type >= WindowManager.LayoutParams.FIRST_APPLICATION_WINDOW
					&& type <= WindowManager.LayoutParams.LAST_SUB_WINDOW && views[i].isShown()) {
				return views[i];
			}
		}
		return null;
	}

	/**
	 * The root views of all windows of the process (through WindowManagerGlobal), bottom first;
	 * empty when they cannot be read.
	 */
	public static View[] getWindowViews() {
		List<?> views = (List<?>) readWindowGlobal("mViews");
		return views == null ? new View[0] : views.toArray(new View[0]);
	}

	/**
	 * The layout params of the windows, in the order of getWindowViews.
	 */
	public static WindowManager.LayoutParams[] getWindowParams() {
		List<?> params = (List<?>) readWindowGlobal("mParams");
		return params == null ? new WindowManager.LayoutParams[0] : params.toArray(new WindowManager.LayoutParams[0]);
	}

	private static Object readWindowGlobal(String name) {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			return ReflectUtils.readField(global, global.getMethod("getInstance").invoke(null), name);
		} catch (ReflectiveOperationException e) {
			AdhocLog.error(e);
			return null;
		}
	}

	public static boolean isPopupWindow(View view) {
		// Matches by name the nested classes of PopupWindow, whose names start with
		// "android.widget.PopupWindow$". A PopupWindow itself does not match.
		return view.getClass().getName().startsWith(PopupWindow.class.getName() + "$");
	}

	/**
	 * The PopupWindow that owns the popup's root view, or null.
	 */
	public static PopupWindow getPopup(View popupRoot) {
		try {
			// this$0 is the inner class's reference to its enclosing PopupWindow. A root without
			// that field gives null.
			return (PopupWindow) ReflectUtils.readField(popupRoot.getClass(), popupRoot, "this$0");
		} catch (ReflectiveOperationException e) {
			AdhocLog.error(e);
			return null;
		}
	}

	/**
	 * Counts the view itself plus every descendant, so a lone view gives 1.
	 */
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

	/**
	 * Null, decimals and values outside the int range give false.
	 */
	public static boolean isInt(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Also true for forms such as "1e3", "NaN" and "2f". Null gives false.
	 */
	public static boolean isFloat(String value) {
		try {
			Float.parseFloat(value);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * The match ignores case, and null gives false.
	 */
	public static boolean isBoolean(String value) {
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
	}

	public static boolean isColor(String value) {
		// Only #RRGGBB or #AARRGGBB pass. "#fff" and names such as "red" give false.
		return value != null && value.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
	}

	/**
	 * Any colour Color.parseColor reads, names such as "red" as well.
	 */
	public static boolean parsesAsColor(String value) {
		try {
			Color.parseColor(value);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Needs AdhocTracker.sAdhocContext to be set. At density 3.0, 48 px gives 16 dp.
	 */
	public static float pxToDip(float px) {
		return px / AdhocTracker.sAdhocContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * Rounded to the nearest pixel: 10.5 dp at density 1.5 is 15.75, giving 16.
	 */
	public static int dpToPx(float dp) {
		return Math.round(dp * AdhocTracker.sAdhocContext.getResources().getDisplayMetrics().density);
	}
}
