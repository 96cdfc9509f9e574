package com.fentenor;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The resumed activity, and the activities shown and not yet stopped.
 */
public class ActivityTracker {

    private final Set<Activity> shown = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void onResume(Activity activity) {
        current = new WeakReference<>(activity);
        shown.add(activity);
    }

    public synchronized void onPause() {
        current = new WeakReference<>(null);
    }

    public synchronized void onStop(Activity activity) {
        shown.remove(activity);
    }

    public synchronized Activity getCurrentActivity() {
        return current.get();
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
