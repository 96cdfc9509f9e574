package com.fentenor;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    public static final Boolean LOG_ENABLED = false;

    /**
     * Always writes to logcat under "ADHOC_SDK", regardless of LOG_ENABLED.
     */
    public static void printLongError(String tag){

        if (TextUtils.isEmpty(tag)){
            return;
        }

        int i = 0;
        String blockStr = "";

        // Splits the message into 4000-character pieces, e.g. 9000 characters log as 4000, 4000
        // and 1000.
        int M = 4000;

        while ((i < tag.length())) {

            if ((tag.length() < (i + M))) {
                blockStr = tag.substring(i);
            } else {
                blockStr = tag.substring(i, i + M);
            }

            i += M;

            Log.e("ADHOC_SDK", blockStr);
        }
    }
}
