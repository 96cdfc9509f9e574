package com.fentenor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.PopupWindow;

/**
 * The window roots of the process and their popups (read through 008's RenderUtils), click
 * tracking and the list adapters.
 */
public class WindowUtils {

  public static View[] getViews(WindowManager windowManager) {
    return RenderUtils.getWindowViews();
  }

  public static WindowManager.LayoutParams[] getLayoutParams(WindowManager windowManager) {
    return RenderUtils.getWindowParams();
  }

  public static boolean isPopupWindow(View view) {
    return RenderUtils.isPopupWindow(view);
  }

  public static PopupWindow getPopup(View popupRoot) {
    return RenderUtils.getPopup(popupRoot);
  }

  public static View getContentView(PopupWindow popup) {
    // A null popup gives null.
    return popup == null ? null : popup.getContentView();
  }

  /**
   * The visual editor's hook on an editable window; the editor connection lives outside this SDK.
   */
  public static void hook(Window window, Activity activity) {
    AdhocLog.debug("WindowUtils", "hook -------- " + activity.getClass().getName());
  }

  public static TrackingClickListener trackClick(View view, String eventName) {
    // The listener is returned so the caller can keep it in the revert record.
    return TrackingClickListener.wrap(view, eventName);
  }

  public static ListAdapterHelper getListAdapterHelper(AbsListView listView) {
    // Null when the list has no adapter, so callers must check for null.
    return listView.getAdapter() == null ? null : new ListAdapterHelper(listView);
  }

  public static RecyclerAdapterHelper getRecyclerAdapterHelper(RecyclerView recyclerView) {
    // Null when there is no adapter, as for lists.
    return recyclerView.getAdapter() == null ? null : new RecyclerAdapterHelper(recyclerView.getAdapter());
  }

}
