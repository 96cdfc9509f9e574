package com.fentenor;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Whether the app is in the background, and when the flags are due for a refresh. A process
 * starts in the background, so its first resume counts as coming to the foreground.
 */
public class SessionState {

    /**
     * Flags are refreshed at most every 10 minutes unless the cache is empty.
     */
    private static final long REFRESH_INTERVAL_SEC = 600L;

    /**
     * Volatile because the flag is written and read from different threads.
     */
    private static volatile boolean backgrounded = true;

    public static boolean isBackgrounded() {
        return backgrounded;
    }

    public static void setBackgrounded(boolean value) {
        backgrounded = value;
    }

    public static void markBackgrounded() {
        backgrounded = true;
    }

    public static boolean needsRefresh() {
        return FlagFetcher.hasNoSavedFlags()
                || FlagFetcher.canGetNewFlag(System.currentTimeMillis() / 1000L - REFRESH_INTERVAL_SEC);
    }

    public static void startRefresh() {
        FlagFetcher.refreshFlags();
    }

    public static boolean isCacheReady() {
        return !FlagFetcher.hasNoSavedFlags();
    }

    public static boolean isNetworkAllowed() {
        return NetworkUtils.isNetworkConnected(AdhocTracker.sAdhocContext);
    }
}
