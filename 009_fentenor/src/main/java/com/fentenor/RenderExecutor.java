package com.fentenor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

/**
 * Renders the changes aimed at list rows onto the rows shown now; rows shown later are rendered by
 * the re-render that their layout pass brings.
 */
public class RenderExecutor {

  public void render(String activityName, RenderRuleSet[] changes, View root, ViewChangeCallback callback,
                     boolean ignoreViewCheck) {
    for (RenderRuleSet change : changes) {
      if (change == null || !change.isValid()) {
        continue;
      }
      // A row not shown gives a null target, and its change is left for a later re-render.
      View row = findRow(activityName, root, change);
      View target = ViewResolver.walk(row, change.getPositions(), change.lastRowIndex() + 1, change.getPositions().length);
      if (target != null) {
        callback.applyViewChange(target, change);
      }
    }
  }

  /**
   * The row view that the bean's list shows at its row position, or null when it is not shown.
   */
  static View findRow(String activityName, View root, BaseBean bean) {
    PositionBean[] positions = bean.getPositions();
    int rowIndex = bean.lastRowIndex();
    // A bean for another activity never matches.
    if (!activityName.equals(positions[0].getName())) {
      return null;
    }
    // Steps 2 up to the row step lead to the list; positions[rowIndex] holds the adapter position
    // of the row.
    View list = ViewResolver.walk(root, positions, 2, rowIndex);
    int row = positions[rowIndex].getRowIndex();
    if (list instanceof AbsListView) {
      AbsListView listView = (AbsListView) list;
      // Children are only the visible rows. Position 5 with first visible 3 is child 2; out of
      // range gives null.
      return listView.getChildAt(row - listView.getFirstVisiblePosition());
    }
    // Availability is checked before instanceof, so the RecyclerView class is not touched when the
    // library is absent.
    if (RecyclerViewCheck.isRecyclerViewAvailable() && list instanceof RecyclerView) {
      // A position that is not laid out has no holder.
      RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(row);
      return holder == null ? null : holder.itemView;
    }
    return null;
  }

  /**
   * Rows are looked up anew on each render, so nothing is kept for a destroyed activity.
   */
  public void setActivity(Activity activity) {
    AdhocLog.debug("RenderExecutor", "setActivity -------- " + activity.getClass().getName());
  }
}
