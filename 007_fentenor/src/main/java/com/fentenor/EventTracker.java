package com.fentenor;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * 会话统计: a return to the app after more than 30 minutes in the background starts a new
 * session, tracked as Event-session.
 */
public class EventTracker {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long SESSION_GAP_MILLIS = 30 * 60 * 1000L;

    private long backgroundTime;

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void onBackground() {
        backgroundTime = System.currentTimeMillis();
    }

    public synchronized void onForeground() {
        // backgroundTime starts at 0, so a foreground before any background counts as a new
        // session.
        if (System.currentTimeMillis() - backgroundTime > SESSION_GAP_MILLIS) {
            AdhocTracker.track("Event-session", 1);
        }
    }

    static class Holder {
        private static final EventTracker INSTANCE = new EventTracker();
    }
}
