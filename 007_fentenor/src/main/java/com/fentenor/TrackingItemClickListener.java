/*
 * Wraps an item-click listener. The app's listener runs first, then the current rule's event is
 * tracked with value 1 when the clicked position equals the rule's row.
 */
package com.fentenor;

import android.view.View;
import android.widget.AdapterView;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Runs the app's item-click listener, then tracks the event of the rule when its row is clicked.
 */
public class TrackingItemClickListener implements AdapterView.OnItemClickListener {

    private AdapterView.OnItemClickListener wrappedListener;
    private TrackItem trackItem;

    public void setTrackItem(TrackItem trackItem) {
        this.trackItem = trackItem;
    }

    public void setWrappedListener(AdapterView.OnItemClickListener wrappedListener) {
        this.wrappedListener = wrappedListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (wrappedListener != null) {
            wrappedListener.onItemClick(parent, view, position, id);
        }
        // Both fields are set separately and may be null. The row is worked out from the rule on
        // every click, so after setTrackItem later clicks follow the new rule.
        if (trackItem != null && ItemPosition.fromTrack(trackItem).getRow() == position) {
            AdhocTracker.track(trackItem.getEventName(), 1);
        }
    }
}
