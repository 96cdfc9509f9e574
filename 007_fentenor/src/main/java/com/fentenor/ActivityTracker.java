package com.fentenor;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The activities shown and not yet stopped.
 */
public class ActivityTracker {

    /**
     * Weak keys let an activity that was destroyed without a stop be collected instead of held
     * here.
     */
    private final Set<Activity> shown = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A set, so repeated resumes of one activity count once.
     */
    public synchronized void onResume(Activity activity) {
        shown.add(activity);
    }

    public synchronized void onPause() {
    }

    public synchronized void onStop(Activity activity) {
        shown.remove(activity);
    }

    /**
     * An activity destroyed without a stop (it was recreated for a configuration change) is gone.
     */
    public synchronized int getShownCount() {
        int count = 0;
        for (Activity activity : shown) {
            if (!activity.isDestroyed()) {
                count++;
            }
        }
        return count;
    }

    static class Holder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }
}
