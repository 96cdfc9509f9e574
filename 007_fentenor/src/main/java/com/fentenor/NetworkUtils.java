/*
 * Answers connectivity questions from the active network: isAvailable needs a connected network of
 * any type, and isWifiConnected a connected Wi-Fi one. A null context, a missing
 * ConnectivityManager or any error counts as no network, so both return false instead of throwing.
 */
package com.fentenor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager.getActiveNetworkInfo();
        } catch (Throwable e) {
            SdkLogger.error(e);
            return null;
        }
    }
}
