/*
 * Shows a long Toast on the main thread whatever the caller's thread. Calls already on the main
 * looper show it at once; others are posted through a lazily created main-thread Handler. A null
 * context or empty message shows nothing, and the text is cut to its first 200 characters, so 350
 * characters display characters 0 to 199.
 */
package com.fentenor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class Toaster {

    private static Handler mainHandler;

    public static void showToast(final Context context, final String message) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastNow(context, message);
        } else {

            Logger.logErrorLong("Toaster", "toast -------- " + message);

            // The runnable captures context and message, so the passed context stays reachable
            // until the main thread runs it.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showToastNow(context, message);
                }
            });
        }


    }

    private static void showToastNow(Context context, String error) {

        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(error)) {
            return;
        }

        Logger.logErrorLong("Toaster", "toastError -------- " + error);

        if(error.length() > 200){

            error = error.substring(0, 200);
        }

        Logger.logErrorLong("Toaster", "toastError after-------- " + error);

        Toast.makeText(context.getApplicationContext(), error, Toast.LENGTH_LONG).show();


    }


    private static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

}
