/*
 * Reports connectivity through ConnectivityManager, but only after ACCESS_NETWORK_STATE is
 * confirmed as granted. getNetworkType returns one of four fixed strings and checks Wi-Fi before
 * mobile. The two boolean checks look only at the active network and return false when the
 * permission or the context is missing.
 */
package com.fentenor;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {


    /**
     * Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile reports
     * WIFI_CONNECTED. Anything thrown inside the try falls through to NETWORK_STATE_UNKNOWN, which
     * is the same string returned when the permission is absent.
     */
    public static String getNetworkType(Context context) {


        try {


            boolean hasPermission = ValueUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);

            if (!hasPermission) {
                return "NETWORK_STATE_UNKNOWN";
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (networkInfo != null && networkInfo.isConnected()) {

                return "WIFI_CONNECTED";
            }

            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (networkInfo != null && networkInfo.isConnected()) {

                return "MOBILE_CONNECTED";
            }

            return "NETWORK_UNCONNECTED";

        } catch (Throwable t) {

            Logger.logThrowable(t);

        }

        return "NETWORK_STATE_UNKNOWN";

    }


    /**
     * Check if the network is available.
     *
     * @param context The context.
     * @return If network is available return true else return false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (!ValueUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }

        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // isConnectedOrConnecting also accepts a network that is still being set up, so true
            // does not mean traffic can flow yet.
            return info != null && info.isConnectedOrConnecting();
        }
    }

    /**
     * Check if the wifi is available.
     */
    public static boolean isWifiAvailable(Context context) {
        if (!ValueUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Requires the active network to be Wi-Fi and available. Unlike isNetworkConnected, it
        // does not require a connected or connecting state.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isAvailable();
    }
}
