package com.fentenor;

import android.content.Context;
import android.graphics.Color;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Colour check and dp to px conversion.
 */
public class AppUtils {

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

    public static int dip2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toPx(float dp) {
        return Math.round(dp * AdhocTracker.sAdhocContext.getResources().getDisplayMetrics().density);
    }
}
