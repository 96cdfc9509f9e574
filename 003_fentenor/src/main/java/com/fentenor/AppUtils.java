package com.fentenor;

import android.content.Context;
import android.graphics.Color;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Checks of property values, dp and px conversion and the app's version code.
 */
public class AppUtils {

    public static boolean isBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    public static boolean isInteger(final String value) {
        return parses(() -> Integer.parseInt(value));
    }

    public static boolean isFloat(final String value) {
        return parses(() -> Float.parseFloat(value));
    }

    public static boolean isColor(final String value) {
        return parses(() -> Color.parseColor(value));
    }

    private static boolean parses(Runnable parse) {
        try {
            parse.run();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * 0 when the package is unknown.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            AdhocLog.error(e);
            return 0;
        }
    }

    public static int dip2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toPx(float dp) {
        return Math.round(dp * AdhocTracker.sAdhocContext.getResources().getDisplayMetrics().density);
    }

    public static float toDp(float px) {
        return px / AdhocTracker.sAdhocContext.getResources().getDisplayMetrics().density;
    }
}
