package com.fentenor;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the undo record of a tracking listener put on a view for an edit event.
 */
public class ClickReporter {

    /**
     * The overload is chosen by the listener type; item-click trackers and click listeners go to
     * different RevertManager saves.
     */
    public void report(Activity activity, View view, RenderEvent event, ItemClickTracker callback) {
        DataCoordinator.getInstance().getRevertManager().saveRevertDataWithImageCallback(activity, view, event, callback);
    }

    public void report(Activity activity, View view, RenderEvent event, TrackingClickListener callback) {
        DataCoordinator.getInstance().getRevertManager().saveRevertDataWithBackgroundCallback(activity, view, event, callback);
    }
}
