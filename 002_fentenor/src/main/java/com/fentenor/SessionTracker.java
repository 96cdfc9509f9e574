/*
 * Process-wide singleton that measures foreground time and splits usage into sessions.
 * onBackground adds the time since the last entry to a running duration and stores both that total
 * and the exit time in Preferences, so they survive a restart. onForeground records a new entry
 * time. If the app was away longer than the session gap, it reports the finished session and its
 * duration through AdhocTracker and resets. Each report stays off until enabled by its setter.
 */
package com.fentenor;

import com.fentenor.adhocsdk.AdhocTracker;

public class SessionTracker {
    /**
     * Zero means no entry time is recorded; onStart sets the field only in that state.
     */
    private long mEnterTimeMillSeconds = 0L;
    private long mExitTimeMillSeconds = 0L;
    /**
     * Default gap of 30 minutes, 30 * 60 * 1000 = 1,800,000 ms.
     */
    private long sessionGapMillis = 30 * 60 * 1000L;

    /**
     * Accumulated foreground time in seconds, loaded from and saved to Preferences.
     */
    private float mDuration = 0;
    private int startCount = 0;
    private boolean durationEnabled;
    private boolean sessionEnabled;

    private SessionTracker() {
        mDuration = Preferences.getFloat("stat_duration");
        mExitTimeMillSeconds = Preferences.getLong("stat_exit_app_time");
        Logger.logInfoLong("AdhocAutoStatTrack", String.format("AdhocAutoStatTrack Duration = %f \nmExitTimeMillSeconds = %d",
                mDuration, mExitTimeMillSeconds));
    }

    public static SessionTracker getInstance() {
        return SessionTracker.Holder.instance;
    }

    public void onStart() {
        // Every start is counted, but only the first start after a reset records the entry time,
        // so later starts keep the earliest timestamp.
        ++startCount;
        if (mEnterTimeMillSeconds != 0) {
            return;
        }
        Logger.logInfoLong("AdhocAutoStatTrack", "start -------- mEnterTimeMillSeconds = " + mEnterTimeMillSeconds);
        mEnterTimeMillSeconds = System.currentTimeMillis();
    }

    public void onDestroy() {
        --startCount;
    }

    public void onBackground() {
        mExitTimeMillSeconds = System.currentTimeMillis();
        Logger.logInfoLong("AdhocAutoStatTrack", "forceground -------- mExitTimeMillSeconds = " + mExitTimeMillSeconds);
        Preferences.putLong("stat_exit_app_time", mExitTimeMillSeconds);
        // An exit 10,000 ms after entry adds 10,000 / 1000 = 10.0 seconds to the total.
        long cha = mExitTimeMillSeconds - mEnterTimeMillSeconds;
        Logger.logInfoLong("AdhocAutoStatTrack", "forceground -------- cha = " + cha);
        float durationCha = (float) cha / 1000.0F;
        Logger.logInfoLong("AdhocAutoStatTrack", "forceground -------- duration cha = " + durationCha);
        mDuration += durationCha;
        Logger.logInfoLong("AdhocAutoStatTrack", "forceground -------- mDuration = " + mDuration);
        Preferences.putFloat("stat_duration", mDuration);
    }

    public void onForeground() {
        long currentTimeMillSeconds = System.currentTimeMillis();
        long gap = currentTimeMillSeconds - mExitTimeMillSeconds;
        // The entry time moves forward even when the session continues, so the next onBackground
        // measures only this visit.
        mEnterTimeMillSeconds = currentTimeMillSeconds;

        Logger.logInfoLong("AdhocAutoStatTrack", "back2App -------- max gap time = " + sessionGapMillis);
        // Only an absence longer than the gap ends the current session.
        if (gap <= sessionGapMillis) {
            return;
        }
        // With the default gap, a return after 31 minutes (1,860,000 ms > 1,800,000) ends the
        // session, while a return after 29 minutes does not.
        flushSession();
    }

    /**
     * Events are sent before resetState zeroes the stored duration; onStart then records a fresh
     * entry time, which it can only do because resetState has set that time back to zero.
     */
    private void flushSession() {
        sendSession();
        sendDuration();
        resetState();
        onStart();
    }

    private void resetState() {
        mEnterTimeMillSeconds = 0L;
        mExitTimeMillSeconds = 0L;
        this.mDuration = 0;
        Preferences.putLong("stat_exit_app_time", 0L);
        Preferences.putFloat("stat_duration", 0.0F);
    }

    private void sendDuration() {
        if (!durationEnabled) {
            return;
        }
        // The total saved by the last onBackground is read back from Preferences, and a total of
        // zero or less sends nothing.
        mDuration = Preferences.getFloat("stat_duration");
        Logger.logInfoLong("AdhocAutoStatTrack", "sendDuration -------- mduration = " + mDuration);
        if (mDuration <= 0) {
            return;
        }
        AdhocTracker.track("Event-duration", mDuration);
    }

    private void sendSession() {
        if (!sessionEnabled) {
            return;
        }
        AdhocTracker.track("Event-session", 1);
    }

    public void setDurationEnabled(boolean enabled) {
        durationEnabled = enabled;
    }

    public void setSessionEnabled(boolean enabled) {
        sessionEnabled = enabled;
    }

    public void setSessionGapMillis(long sessionGapMillis) {
        // Zero or negative values are ignored, so the previous gap stays.
        if (sessionGapMillis > 0) {
            this.sessionGapMillis = sessionGapMillis;
        }
    }

    /**
     * The instance is built when getInstance first loads this holder class.
     */
    static class Holder {
        private static final SessionTracker instance = new SessionTracker();
    }
}
