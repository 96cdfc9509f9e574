package com.fentenor;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Finds a view from its path: positions[0] names the activity, positions[1] the root itself, and
 * each later step a child index.
 */
public class ViewResolver {

  public static View findView(String activityName, View root, String path) {
    try {
      return findView(activityName, root, PositionBean.parse(new JSONArray(path)));
    } catch (JSONException | NullPointerException e) {
      AdhocLog.error(e);
      return null;
    }
  }

  public static View findView(String activityName, View root, PositionBean[] positions) {
    // At least three positions are needed: the activity, the root and one child step. A path
    // naming only the root gives null, not the root.
    if (positions == null || positions.length <= 2 || !activityName.equals(positions[0].getName())) {
      return null;
    }
    return walk(root, positions, 2, positions.length);
  }

  static View walk(View view, PositionBean[] positions, int from, int to) {
    for (int i = from; i < to && view != null; i++) {
      // A view that is not a group, or a missing child, ends the walk with null.
      view = view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(positions[i].getIndex()) : null;
    }
    return view;
  }
}
