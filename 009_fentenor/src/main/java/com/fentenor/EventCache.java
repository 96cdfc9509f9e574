package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

/**
 * Binds the click events aimed at list rows: on a ListView by row position through its item click
 * listener, on a RecyclerView on the row shown now.
 */
public class EventCache {

  public void save(String activityName, View root, RenderEvent[] configs) {
    Activity activity = RenderController.getInstance().getCurrentActivity();
    for (RenderEvent config : configs) {
      // Skips null and invalid configs, and configs for other activities; positions[0] holds the
      // activity name.
      if (config == null || !config.isValid() || !activityName.equals(config.getPositions()[0].getName())) {
        continue;
      }
      // Steps 2 up to the row step lead from the root to the list view itself.
      View list = ViewResolver.walk(root, config.getPositions(), 2, config.lastRowIndex());
      if (list instanceof AbsListView) {
        AdapterView.OnItemClickListener listener = ((AbsListView) list).getOnItemClickListener();
        // An installed tracker is reused, so repeated saves do not wrap it twice; otherwise the
        // host's listener becomes the delegate.
        ItemClickTracker tracker = listener instanceof ItemClickTracker ? (ItemClickTracker) listener : new ItemClickTracker();
        if (tracker != listener) {
          tracker.setDelegate(listener);
          ((AbsListView) list).setOnItemClickListener(tracker);
        }
        tracker.bindTrackEvent(config);
        // A revert record is saved on every call, even when the tracker was already installed.
        EditorManager.getInstance().getRevertManager().saveItemClickRevert(activity, list, config, tracker);
      } else {
        // findRow is null for a row not shown; walk then returns null and nothing is bound.
        View row = RenderExecutor.findRow(activityName, root, config);
        View target = ViewResolver.walk(row, config.getPositions(), config.lastRowIndex() + 1, config.getPositions().length);
        if (target != null) {
          TrackingClickListener listener = WindowUtils.trackClick(target, config.getName());
          EditorManager.getInstance().getRevertManager().saveViewClickRevert(activity, target, config, listener);
        }
      }
    }
  }

  /**
   * Bindings live on the views, so nothing is kept for a destroyed activity.
   */
  public void clearActivity(Activity activity) {
    AdhocLog.debug("EventCache", "clearActivity -------- " + activity.getClass().getName());
  }
}
