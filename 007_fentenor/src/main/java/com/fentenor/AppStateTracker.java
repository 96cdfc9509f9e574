package com.fentenor;

/**
 * 前后台状态: set when the app leaves the foreground, cleared by the first resume after it.
 */
public class AppStateTracker {

    private static boolean backToForeground = false;

    public static synchronized boolean isBackToForeground() {
        return backToForeground;
    }

    public static synchronized void setBackToForeground(boolean value) {
        backToForeground = value;
    }

    /**
     * Runs on every activity stop, before the tracker forgets the activity: when it is the last one
     * shown, the app goes to the background.
     */
    public static synchronized void onAppStop() {
        // The stopping activity is still counted here, so a count of 1 means it is the last one
        // shown.
        if (ActivityTracker.getInstance().getShownCount() <= 1) {
            backToForeground = true;
            EventTracker.getInstance().onBackground();
        }
    }
}
