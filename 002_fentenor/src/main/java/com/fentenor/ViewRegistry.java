/*
 * Records which views have been registered for each activity, so callers attach a listener to a
 * view only once per activity. Views are grouped under the activity's hashCode. clearActivity
 * empties that group so the views can be registered again.
 */
package com.fentenor;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewRegistry {
    /**
     * Keyed by Activity.hashCode; membership in each list is tested with the views' equals.
     */
    private Map<Integer, List<View>> viewsByActivity = new HashMap();

    // Returns true only the first time a view is registered for the given activity.
    public boolean register(Activity activity, View view) {
        if (!this.isValidActivity(activity)) {
            return false;
        } else if (!this.isValidView(view)) {
            return false;
        } else {
            int key = activity.hashCode();
            List value = this.viewsByActivity.get(key);
            if (value == null) {
                value = new ArrayList();
                value.add(view);
                this.viewsByActivity.put(key, value);
                return true;
            } else if (value.contains(view)) {
                return false;
            } else {
                value.add(view);
                return true;
            }
        }
    }

    /**
     * Empties the activity's list rather than removing it; returns false only for a null activity,
     * and true even when nothing was registered.
     */
    public boolean clearActivity(Activity activity) {
        if (!this.isValidActivity(activity)) {
            return false;
        } else {
            int key = activity.hashCode();
            List value = this.viewsByActivity.get(key);
            if (value != null) {
                value.clear();
            }
            return true;
        }
    }

    private boolean isValidActivity(Activity activity) {
        return activity != null;
    }

    private boolean isValidView(View view) {
        return view != null;
    }
}
