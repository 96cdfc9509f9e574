/*
 * Key-value persistence for the SDK with two backends chosen by useContentProvider. When it is
 * false, every method delegates straight to PrefsStore. When it is true, calls go through
 * ContentResolver.call on a provider URI built in init, with a method name such as "put_long" or
 * "get_string" and a Bundle holding "key" and "value" or "default_value". The put methods hand the
 * provider write to ThreadManager, while the reads and saveClientId call the provider on the
 * caller's thread. init must run before any provider-mode call, or those calls log a trace and
 * return fallback values.
 */
package com.fentenor;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * SharedPreferences帮助类
 */
public class PrefsHelper {

    /**
     * Defaults to provider mode, so a call made before init takes the provider path and fails the
     * context check.
     */
    public static boolean useContentProvider = true;
    /**
     * Held weakly; once the referent is cleared, isContextMissing reports true and provider calls
     * stop.
     */
    public static WeakReference<Context> appContext = null;
    private static Uri providerUri = null;

    /**
     * Logs a stack trace on every missed call, so repeated calls before init produce repeated
     * traces.
     */
    public static boolean isContextMissing() {
        if (appContext != null && appContext.get() != null) {
            return false;
        }
        SdkLogger.trace(
                new Exception("SPHelper context is null ------------------- please init AdhocSDK"));

        return true;
    }

    public static void init(Context context, boolean useProvider) {
        // The mode is set even when context is null; appContext and providerUri then keep their
        // previous values.
        useContentProvider = useProvider;
        if (context != null) {
            try {
                appContext = new WeakReference(context.getApplicationContext());
                // The authority is the package name plus ".adhoc_provider"; ContentResolver.call
                // only reaches a provider registered under that authority.
                providerUri = Uri.parse("content://" + appContext.get().getPackageName() + ".adhoc_provider");
            } catch (Throwable e) {
                SdkLogger.error(e);
            }
        }
    }

    /**
     * synchronized covers only the mode check and the handoff; the provider write runs later in
     * the Runnable, so it need not have happened when this method returns, and its failures are
     * only logged.
     */
    public synchronized static void putBoolean(final String key, final Boolean value) {
        if (!useContentProvider) {
            PrefsStore.putBoolean(key, value);
            return;
        }
        if (isContextMissing()) {
            return;
        }

        ThreadManager.getInstance().executeDelayed(new Runnable() {
            public void run() {
                try {
                    // ContentResolver.call exists from API 11 (Honeycomb) on; below that the write
                    // is dropped without a log.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        Bundle bundle = new Bundle();
                        bundle.putString("key", key);
                        bundle.putBoolean("value", value);
                        if (providerUri != null) {
                            appContext.get().getContentResolver().call(providerUri, "put_boolean", null, bundle);
                        }
                    }
                } catch (Throwable e) {
                    SdkLogger.error(e);
                }
            }
        });
    }

    public synchronized static void putString(final String key, final String value) {
        if (!useContentProvider) {
            PrefsStore.putString(key, value);
            return;
        }
        if (isContextMissing()) {
            return;
        }

        ThreadManager.getInstance().executeDelayed(new Runnable() {
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        Bundle bundle = new Bundle();
                        bundle.putString("key", key);
                        bundle.putString("value", value);

                        if (providerUri != null) {
                            appContext.get().getContentResolver().call(providerUri, "put_string", null, bundle);
                        }
                    }
                } catch (Throwable e) {
                    SdkLogger.error(e);
                }
            }
        });
    }

    /**
     * Unlike the other put methods, this one calls the provider synchronously. It returns its
     * argument unchanged on every path, including a missing context or a failed call.
     */
    public synchronized static String saveClientId(String clientID) {
        if (!useContentProvider) {
            PrefsStore.putString("client_id", clientID);
            return clientID;
        }
        SdkLogger.debug("SPHelper","saveClientId: " + clientID);
        if (isContextMissing()) {
            return clientID;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Bundle bundle = new Bundle();
                bundle.putString("key", "client_id");
                bundle.putString("value", clientID);

                if (providerUri != null) {
                    appContext.get().getContentResolver().call(providerUri, "save_clientID", null, bundle);
                }
            }
        } catch (Throwable e) {
            SdkLogger.error(e);
        }

        return clientID;
    }

    public synchronized static void putLong(final String key, final Long value) {
        if (!useContentProvider) {
            PrefsStore.putLong(key, value);
            return;
        }
        if (isContextMissing()) {
            return;
        }

        ThreadManager.getInstance().executeDelayed(new Runnable() {
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        Bundle bundle = new Bundle();
                        bundle.putString("key", key);
                        bundle.putLong("value", value);
                        if (providerUri != null) {
                            appContext.get().getContentResolver().call(providerUri, "put_long", null, bundle);
                        }
                    }
                } catch (Throwable e) {
                    SdkLogger.error(e);
                }
            }
        });
    }

    /**
     * The fallback depends on the path: a missing context gives "" whatever defaultValue is, a
     * null reply or an exception gives defaultValue, and a reply without "value" gives null from
     * Bundle.getString.
     */
    public static String getString(String key, String defaultValue) {
        if (!useContentProvider) {
            return PrefsStore.getString(key, defaultValue);
        }
        if (isContextMissing()) {
            return "";
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Bundle bundle = new Bundle();
                bundle.putString("key", key);
                bundle.putString("default_value", defaultValue);

                if (providerUri != null) {
                    Bundle rBundle = appContext.get().getContentResolver().call(providerUri, "get_string", null, bundle);
                    if (rBundle != null) {
                        return rBundle.getString("value");
                    }
                }
            }
        } catch (Throwable e) {
            SdkLogger.error(e);
        }

        return defaultValue;
    }

    /**
     * A missing context returns false regardless of defaultValue, and a reply lacking "value" also
     * yields false through Bundle.getBoolean.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        if (!useContentProvider) {
            return PrefsStore.getBoolean(key, defaultValue);
        }
        if (isContextMissing()) {
            return false;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Bundle bundle = new Bundle();
                bundle.putString("key", key);
                bundle.putBoolean("default_value", defaultValue);

                if (providerUri != null) {
                    Bundle rBundle = appContext.get().getContentResolver().call(providerUri, "get_boolean", null, bundle);
                    if (rBundle != null) {
                        return rBundle.getBoolean("value");
                    }
                }
            }
        } catch (Throwable e) {
            SdkLogger.error(e);
        }

        return defaultValue;
    }

    /**
     * A missing context returns 0 regardless of defaultValue, and a reply lacking "value" yields 0
     * through Bundle.getLong. ConfigManager's default of 0 for the pull time gives the same result
     * on both paths.
     */
    public static long getLong(String key, long defaultValue) {
        if (!useContentProvider) {
            return PrefsStore.getLong(key, defaultValue);
        }
        if (isContextMissing()) {
            return 0L;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Bundle bundle = new Bundle();
                bundle.putString("key", key);
                bundle.putLong("default_value", defaultValue);

                if (providerUri != null) {
                    Bundle rBundle = appContext.get().getContentResolver().call(providerUri, "get_long", null, bundle);
                    if (rBundle != null) {
                        return rBundle.getLong("value");
                    }
                }
            }
        } catch (Throwable e) {
            SdkLogger.error(e);
        }
        return defaultValue;
    }


    /**
     * An empty Bundle is sent with no key; the store path reads "client_id", the same key
     * saveClientId writes. A missing context, a null reply or an exception all end in "".
     */
    public static String getClientId() {
        if (!useContentProvider) {
            return PrefsStore.getString("client_id", "");
        }
        if (isContextMissing()) {
            return "";
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Bundle bundle = new Bundle();
                if (providerUri != null) {
                    Bundle rBundle = appContext.get().getContentResolver().call(providerUri, "get_clientID", null, bundle);
                    if (rBundle != null) {
                        return rBundle.getString("value");
                    }
                }
            }
        } catch (Throwable e) {
            SdkLogger.error(e);
        }
        return "";
    }

}
