/*
 * Holds the render engine's editor state in one lazily created instance: an edit-mode flag set by
 * setMode, and a RevertManager for undo records. Leaving edit mode asks RenderController to render
 * again. Of the lifecycle hooks, only onActivityDestroyed changes state; the others just log.
 */
package com.fentenor;

import android.app.Activity;

/**
 * The editor session of the render engine: edit mode, set by the editor's mode messages (2 leaves
 * it), and the undo records of what was rendered.
 */
public class EditorManager {

  /**
   * The holder class is initialized on the first getInstance call, so the instance is created
   * once, under the JVM's class-initialization lock.
   */
  private static class Holder {
    private static final EditorManager instance = new EditorManager();
  }

  private final RevertManager revertManager = new RevertManager();

  private RenderDispatcher dispatcher;

  /**
   * Volatile, so a mode set on one thread is seen by the thread that later reads isEditMode.
   */
  private volatile boolean editMode;

  public static EditorManager getInstance() {
    return Holder.instance;
  }

  public void setDispatcher(RenderDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  public boolean isEditMode() {
    return editMode;
  }

  /**
   * Mode 2 leaves edit mode and renders the stored experiment again.
   */
  public void setMode(int mode) {
    // Every mode other than 2 means editing: setMode(1) sets true and setMode(2) sets false.
    editMode = mode != 2;
    if (!editMode) {
      // The flag is cleared first, so any isEditMode check during this render already sees false.
      RenderController.getInstance().renderIfNotEditing();
    }
  }

  public RevertManager getRevertManager() {
    return revertManager;
  }

  public void onActivityCreated(Activity activity) {
    AdhocLog.debug("EditorManager", "onActivityCreated -------- " + activity.getClass().getName());
  }

  public void onActivityResumed(Activity activity) {
    AdhocLog.debug("EditorManager", "onActivityResumed -------- edit mode = " + editMode);
  }

  public void onActivityPaused(Activity activity) {
    AdhocLog.debug("EditorManager", "onActivityPaused -------- " + activity.getClass().getName());
  }

  public void onActivityStopped(Activity activity) {
    AdhocLog.debug("EditorManager", "onActivityStopped -------- " + activity.getClass().getName());
  }

  public void onActivityDestroyed(Activity activity) {
    // Drops the activity's undo records through RevertManager.clearActivity.
    revertManager.clearActivity(activity);
  }

  public void onNormalRender() {
    AdhocLog.verbose("EditorManager", "onNormalRender -------- ");
  }

  public void onLayoutChanged() {
    AdhocLog.verbose("EditorManager", "onLayoutChanged -------- ");
  }
}
