/*
 * Records, per activity, which event names already have a click listener, so binding code can skip
 * events it has handled. Activities are keyed by their hashCode, each mapped to a ViewListeners
 * holder. Every method is synchronized because rule binding runs on the render executor thread,
 * while clearing runs from the main-thread destroy callback.
 */
package com.fentenor;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ActivityListenerStore {

    private Map<Integer, ViewListeners> listenersByActivity = null;

    /**
     * Only the first listener for an event name is kept, and a later call with the same name
     * leaves the stored one in place. A null activity stores nothing, and rule must be non-null
     * because its event name is read.
     */
    public synchronized void addListener(Activity activity, EventBinding rule,
                                         View.OnClickListener clickedListener) {
        if (null == listenersByActivity) {
            listenersByActivity = new HashMap<>();
        }
        if (activity == null) {
            return;
        }

        int hashCode = activity.hashCode();
        ViewListeners viewListeners = listenersByActivity.get(hashCode);

        if (viewListeners == null) {
            viewListeners = new ViewListeners();
            listenersByActivity.put(hashCode, viewListeners);
        }

        if (!viewListeners.hasListener(rule.getEventName())) {
            viewListeners.addListener(rule.getEventName(), clickedListener);
        }

    }

    public synchronized boolean hasListener(Activity activity, String eventName) {
        // The map is created lazily here as well, so the first call always reports false.
        if (null == listenersByActivity) {
            listenersByActivity = new HashMap<>();
            return false;
        }
        if (activity == null) {
            return false;
        }
        int hashCode = activity.hashCode();

        ViewListeners viewListeners = listenersByActivity.get(hashCode);
        if (viewListeners == null) {
            return false;
        }
        return viewListeners.hasListener(eventName);

    }

    public synchronized void clearListeners(Activity activity) {
        if (null == listenersByActivity) {
            return;
        }
        if (activity == null) {
            return;
        }
        int hashCode = activity.hashCode();

        ViewListeners viewListeners = listenersByActivity.get(hashCode);
        if (viewListeners != null) {
            viewListeners.clearListeners();
        }
    }


}
