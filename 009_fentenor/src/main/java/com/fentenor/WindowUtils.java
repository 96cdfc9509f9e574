package com.fentenor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * The window roots of the process (through WindowManagerGlobal), popups, click tracking and the
 * list adapters.
 */
public class WindowUtils {

  public static View[] getViews(WindowManager windowManager) {
    List<?> views = (List<?>) readGlobal("mViews");
    return views == null ? new View[0] : views.toArray(new View[0]);
  }

  public static WindowManager.LayoutParams[] getLayoutParams(WindowManager windowManager) {
    List<?> params = (List<?>) readGlobal("mParams");
    return params == null ? new WindowManager.LayoutParams[0] : params.toArray(new WindowManager.LayoutParams[0]);
  }

  public static boolean isPopupWindow(View view) {
    return view.getClass().getName().startsWith(PopupWindow.class.getName() + "$");
  }

  public static PopupWindow getPopup(View popupRoot) {
    try {
      return (PopupWindow) ReflectUtils.readField(popupRoot.getClass(), popupRoot, "this$0");
    } catch (ReflectiveOperationException e) {
      AdhocLog.error(e);
      return null;
    }
  }

  public static View getContentView(PopupWindow popup) {
    return popup == null ? null : popup.getContentView();
  }

  /**
   * The visual editor's hook on an editable window; the editor connection lives outside this SDK.
   */
  public static void hook(Window window, Activity activity) {
    AdhocLog.debug("WindowUtils", "hook -------- " + activity.getClass().getName());
  }

  public static TrackingClickListener trackClick(View view, String eventName) {
    return TrackingClickListener.wrap(view, eventName);
  }

  public static ListAdapterHelper getListAdapterHelper(AbsListView listView) {
    return listView.getAdapter() == null ? null : new ListAdapterHelper(listView);
  }

  public static RecyclerAdapterHelper getRecyclerAdapterHelper(RecyclerView recyclerView) {
    return recyclerView.getAdapter() == null ? null : new RecyclerAdapterHelper(recyclerView.getAdapter());
  }

  private static Object readGlobal(String name) {
    try {
      Class<?> global = Class.forName("android.view.WindowManagerGlobal");
      return ReflectUtils.readField(global, global.getMethod("getInstance").invoke(null), name);
    } catch (ReflectiveOperationException e) {
      AdhocLog.error(e);
      return null;
    }
  }
}
