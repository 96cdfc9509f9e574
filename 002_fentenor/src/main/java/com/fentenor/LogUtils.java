/*
 * Writes a message to the error log in pieces of at most 4000 characters. For example, 9000
 * characters go out as 4000, 4000 and 1000. Null or empty input logs nothing.
 */
package com.fentenor;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    public static final Boolean LOG_ENABLED = false;

    public static void printLongError(String message){

        if (TextUtils.isEmpty(message)){
            return;
        }

        int i = 0;
        String blockStr = "";

        int chunkSize = 4000;

        while ((i < message.length())) {

            if ((message.length() < (i + chunkSize))) {
                blockStr = message.substring(i);
            } else {
                blockStr = message.substring(i, i + chunkSize);
            }

            i += chunkSize;

            Log.e("ADHOC_SDK", blockStr);
        }
    }
}
