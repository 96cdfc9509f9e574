/*
 * Keeps click listeners keyed by a path string; adding a listener under an existing path replaces
 * the earlier one.
 */
package com.fentenor;

import android.os.Build;
import android.util.ArrayMap;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewListeners {

    private Map<String, View.OnClickListener> listeners;

    public ViewListeners() {

        Logger.logInfoLong("ViewListeners", "ViewListeners -------- " + Build.VERSION.SDK_INT);
        // android.util.ArrayMap exists only from API 19 (KitKat), so older devices fall back to
        // HashMap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            listeners = new ArrayMap<>();
        } else {
            listeners = new HashMap<>();
        }
    }

    public boolean hasListener(String path) {
        return listeners.containsKey(path);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void addListener(String path, View.OnClickListener listener) {
        listeners.put(path, listener);
    }
}
