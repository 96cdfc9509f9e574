/*
 * Keeps the last counted number of views per activity for the layout listener, which compares it
 * with a new count. getCount returns 0 for an activity with no entry. Entries stay in the plain
 * HashMap until removeCount, which runs on activity destroy.
 */
package com.fentenor;

import android.app.Activity;

import java.util.HashMap;

public class ViewCountStore {
    private ViewCountStore() {

    }

    private static class Holder {
        private static final ViewCountStore INSTANCE = new ViewCountStore();
    }

    public static ViewCountStore getInstance() {
        return Holder.INSTANCE;
    }

    private HashMap<Activity, Integer> viewCounts = new HashMap<>();

    public void putCount(Activity activity, int count) {
        viewCounts.put(activity, count);
    }

    public void removeCount(Activity activity) {
        viewCounts.remove(activity);
    }

    public int getCount(Activity activity) {
        if (viewCounts.containsKey(activity)) {
            // containsKey guards the unboxing, so a missing activity gives 0 instead of a null
            // Integer.
            return viewCounts.get(activity);
        }
        return 0;
    }
}
