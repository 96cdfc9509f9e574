/*
 * Records, per activity, the click listener set up for each named event, so later render passes
 * can skip events that are already bound. Each activity's listener set is found by its hashCode in
 * a map that is created on first use. register adds to a set, isRegistered queries it, and
 * unregister empties it when the activity is destroyed. All three methods are synchronized on the
 * registry, so map creation and lookups from different threads do not overlap.
 */
package com.fentenor;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ActivityListenerRegistry {

    /**
     * Null until the first call to register or isRegistered creates it.
     */
    private Map<Integer, ActivityListeners> listeners = null;

    public synchronized void register(Activity activity, EventBinding binding,
        View.OnClickListener clickListener) {
        if (listeners == null) {
            listeners = new HashMap<Integer, ActivityListeners>();
        }
        // The map is created before this check, so a null activity still initializes the map but
        // records nothing.
        if (activity == null)
            return;

        // The key is the activity's hashCode, so repeated calls with the same Activity instance
        // reach the same listener set.
        final int hashCode = activity.hashCode();
        ActivityListeners listenerForActivity = listeners.get(hashCode);
        if (listenerForActivity == null) {
            listenerForActivity = new ActivityListeners();
            listeners.put(hashCode, listenerForActivity);
        }

        // If the event name is already registered, the new listener is dropped and the first one
        // stays.
        if (!listenerForActivity.isRegistered(binding.getEventName()))
            listenerForActivity.register(binding.getEventName(), clickListener);
    }

    public synchronized boolean isRegistered(Activity activity, String eventName) {
        if (listeners == null) {
            listeners = new HashMap<Integer, ActivityListeners>();
            // The first isRegistered call ever returns false right after creating the map, since
            // nothing can have been registered yet.
            return false;
        }
        if (activity == null)
            return false;

        final int hashCode = activity.hashCode();
        ActivityListeners listenerForActivity = listeners.get(hashCode);
        if (listenerForActivity == null) {
            return false;
        }
        return listenerForActivity.isRegistered(eventName);
    }

    public synchronized void unregister(Activity activity) {
        if (listeners == null) {
            return;
        }
        if (activity == null)
            return;

        final int hashCode = activity.hashCode();
        ActivityListeners listenerForActivity = listeners.get(hashCode);
        // The emptied set stays in the map, and a later register with the same hashCode reuses it.
        if (listenerForActivity != null) {
            listenerForActivity.clear();
        }
    }
}
