package com.fentenor;

import android.view.View;
import android.widget.AdapterView;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The item-click listener of a list whose rows carry click stats: tracks the event bound to the
 * clicked row, then does what the click did before.
 */
public class AdapterClick implements AdapterView.OnItemClickListener {

    private final AdapterView.OnItemClickListener original;
    /**
     * One event per adapter position; a later bind of the same row replaces the earlier event.
     */
    private final Map<Integer, String> events = new HashMap<>();

    AdapterClick(AdapterView.OnItemClickListener original) {
        this.original = original;
    }

    void bind(int row, String event) {
        events.put(row, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with no bound event only pass the click on.
        String event = events.get(position);
        if (event != null) {
            AdhocLog.info("AdapterClick", "click -------- track " + event);
            AdhocTracker.track(event, 1);
        }
        // Null when the list had no item-click listener before.
        if (original != null) {
            original.onItemClick(parent, view, position, id);
        }
    }
}
