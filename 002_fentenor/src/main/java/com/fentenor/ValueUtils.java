/*
 * Small checks and conversions. String checks parse the value, discard the result and turn any
 * thrown error into false. The one-argument dp/px conversions use the density of
 * AdhocTracker.sAdhocContext, so that context must be set before they are called.
 */
package com.fentenor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import com.fentenor.adhocsdk.AdhocTracker;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Value checks, dp and px conversion (density of the SDK's context) and small app facts.
 */
public class ValueUtils {

    /**
     * Null, "" and overflowing input such as "2147483648" all throw and give false.
     */
    public static boolean isInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Accepts forms such as "1e3" and "NaN"; a null input throws NullPointerException, which is
     * caught here as false.
     */
    public static boolean isFloat(String value) {
        try {
            Float.parseFloat(value);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Case-insensitive, so "TRUE" passes; null gives false.
     */
    public static boolean isBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    /**
     * Accepts #RRGGBB, #AARRGGBB and the color names Color knows; anything else throws and gives
     * false.
     */
    public static boolean isColor(String value) {
        try {
            Color.parseColor(value);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest whole number: 3 dp at
     * density 1.5 is 4.5, plus 0.5 is 5.0, giving 5. A negative value is truncated toward zero
     * after the shift, so -3 dp gives -4.
     */
    public static int toPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int toPx(float dp) {
        return (int) (dp * density() + 0.5f);
    }

    /**
     * Not rounded: 45 px at density 1.5 gives 30.0.
     */
    public static float toDp(float px) {
        return px / density();
    }

    private static float density() {
        return AdhocTracker.sAdhocContext.getResources().getDisplayMetrics().density;
    }

    /**
     * 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable e) {
            Logger.logThrowable(e);
            return 0;
        }
    }

    /**
     * A null context counts as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True while one of this app's processes is in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        // A missing service or a null process list gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only a process whose name equals the package name counts, so a separately named
            // process such as "pkg:remote" is not matched.
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visual changes need the view APIs of Android 4.0 (API 14).
     */
    public static boolean isUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * A null map gives null, not "{}".
     */
    public static String toJsonString(Map<String, String> map) {
        return map == null ? null : new JSONObject(map).toString();
    }
}
