package com.fentenor.adhocsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentenor.ClientIdManager;
import com.fentenor.ConfigUtils;
import com.fentenor.ExperimentManager;
import com.fentenor.FlagScheduler;
import com.fentenor.HttpCallback;
import com.fentenor.HttpRequest;
import com.fentenor.HttpResponse;
import com.fentenor.TrackerUtils;

/**
 * The SDK's facade: event tracking and typed flag lookup. It works once AdhocConfig.apply has set
 * the context and the app key; while the app version is below the server's lowest version, events
 * are dropped and every flag gives its default.
 */
public class AdhocTracker {

    /**
     * These stay null until AdhocConfig.apply sets them. Each entry point checks the context and
     * falls back when it is null.
     */
    public static Context sAdhocContext;
    public static String APPKEY;

    private static final String SDK_VERSION = "2.0.0";

    public static String getCurrentVersion() {
        return SDK_VERSION;
    }

    public static void track(String name, Number value) {
        if (sAdhocContext == null || !ConfigUtils.isVersionAllowed(sAdhocContext)) {
            return;
        }
        TrackerUtils.track(name, value, null);
    }

    public static String getClientId() {
        if (sAdhocContext == null) {
            // This returns an empty string, not null, before the context is set.
            return "";
        }
        return ClientIdManager.getInstance(sAdhocContext).getClientId();
    }

    public static String getFlag(String name, String defaultValue) {
        Object value = getFlagValue(name);
        // Any flag type is stringified, so a flag of 3 returns "3". Only a missing or gated flag
        // gives the default.
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static boolean getFlag(String name, boolean defaultValue) {
        Object value = getFlagValue(name);
        // A flag of another type, such as the string "true", is not parsed and gives the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static Number getFlag(String name, Number defaultValue) {
        Object value = getFlagValue(name);
        return value instanceof Number ? (Number) value : defaultValue;
    }

    /**
     * Fetches the flags again and calls back on the main thread with EXPERIMENT_OK, or with
     * EXPERIMENT_FAILED and the flags known before.
     */
    public static void asyncGetFlag(final OnAdHocReceivedData<ExperimentFlags> listener) {
        FlagScheduler.fetchFlags(new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                deliver(listener, new ExperimentFlags("EXPERIMENT_OK"));
            }

            @Override
            public void onFailed(HttpRequest request, HttpResponse response) {
                deliver(listener, new ExperimentFlags("EXPERIMENT_FAILED"));
            }
        });
    }

    /**
     * Fetches the flags again and calls back on the main thread with the flag's value, or with the
     * default when the flag is unknown, of another type than the default, or the key is null.
     */
    public static <T> void asyncGetFlag(final String flagKey, final T defaultValue, final OnAdHocReceivedData<T> listener) {
        FlagScheduler.fetchFlags(new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                // Success and failure deliver alike: the value is whatever ExperimentManager holds
                // after the fetch.
                onFailed(request, response);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onFailed(HttpRequest request, HttpResponse response) {
                Object value = flagKey == null ? null : getFlagValue(flagKey);
                // A null default accepts any non-null value. Otherwise the runtime class must
                // match, so a default of 7 (Integer) rejects a Long flag.
                boolean fits = value != null && (defaultValue == null || defaultValue.getClass().isInstance(value));
                deliver(listener, fits ? (T) value : defaultValue);
            }
        });
    }

    private static <T> void deliver(final OnAdHocReceivedData<T> listener, final T data) {
        if (listener == null) {
            return;
        }
        // The result is always posted, so the listener runs later even when it is called on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceivedData(data);
            }
        });
    }

    private static Object getFlagValue(String name) {
        // This gate is what makes every typed getFlag return its default for old app versions.
        if (sAdhocContext == null || !ConfigUtils.isVersionAllowed(sAdhocContext)) {
            return null;
        }
        return ExperimentManager.getInstance().getFlag(name);
    }
}
