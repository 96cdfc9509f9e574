/*
 * Holds one activity's click listeners keyed by event name. Registering a name again replaces its
 * listener.
 */
package com.fentenor;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The click listeners bound in one activity, by event name.
 */
public class ActivityListeners {

    private final Map<String, View.OnClickListener> listeners = new HashMap<>();

    public boolean isRegistered(String eventName) {
        return listeners.containsKey(eventName);
    }

    public void register(String eventName, View.OnClickListener listener) {
        listeners.put(eventName, listener);
    }

    public void clear() {
        listeners.clear();
    }
}
