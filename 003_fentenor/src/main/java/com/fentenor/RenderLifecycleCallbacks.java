/*
 * Connects activity lifecycle events to the rendering system. On resume, the activity becomes
 * RenderManager's current activity, window hooks are added in edit mode, and a new
 * GlobalLayoutWatcher starts triggering normal renders on every layout. On pause, the watcher is
 * detached and the current activity cleared, so RenderManager drops renders requested while no
 * activity is current. On destroy, the activity's click listeners are cleared. ActivityTracker is
 * told of create, resume, stop and destroy, and RenderCoordinator of resume, pause and stop.
 */
package com.fentenor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

@SuppressLint("NewApi")
public class RenderLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds only the watcher for the most recently resumed activity; it is replaced on every
     * resume.
     */
    private GlobalLayoutWatcher layoutWatcher = null;

    public RenderLifecycleCallbacks() {
        AdhocLog.info("RenderLifecycleCallback", "RenderLifecycleCallbacks init");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityTracker.getInstance().onActivityCreated(activity, savedInstanceState);

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        AdhocLog.info("RenderLifecycleCallback",
                "onActivityResumed");
        ActivityTracker.getInstance().onActivityResumed(activity);
        // The current activity is set before the watcher starts, so a render triggered by layout
        // finds an activity to draw into.
        RenderManager.getInstance().setCurrentActivity(activity);

        attachWindowHooks(activity);

        // start global layout listener
        startLayoutWatch(activity);

        RenderCoordinator.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdhocLog.info("RenderLifecycleCallback",
                "onActivityPaused");

        // stop global layout listener
        stopLayoutWatch();

        // The watcher is stopped before the current activity is cleared, so no further layout
        // renders are queued for an activity that is leaving.
        RenderCoordinator.getInstance().onActivityPaused(activity);

        RenderManager.getInstance().clearCurrentActivity();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AdhocLog.info("RenderLifecycleCallback",
                "onActivityStopped");
        ActivityTracker.getInstance().onActivityStopped(activity);

        RenderCoordinator.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityTracker.getInstance().onActivityDestroyed(activity);
        // Emptying the listener set lets a later activity with the same hashCode bind its events
        // again.
        RenderManager.getInstance().getClickRegistry().unregister(activity);
        RenderCoordinator.getInstance().getEventTracker().onActivityDestroyed(activity);
    }

    private void startLayoutWatch(Activity activity) {
        layoutWatcher = new GlobalLayoutWatcher(activity);
        layoutWatcher.attach();
    }

    private void attachWindowHooks(Activity activity) {
        // only in edit mode
        if (!RenderCoordinator.getInstance().isEditMode()) {
            return;
        }
        final Window window = activity.getWindow();
        ListViewBinder.hookWindow(window, activity);
    }

    private void stopLayoutWatch() {
        // stop global layout listener
        if (layoutWatcher != null) {
            // Detaching twice is harmless, because the watcher returns early once its activity is
            // null.
            layoutWatcher.detach();
        }
    }
}
