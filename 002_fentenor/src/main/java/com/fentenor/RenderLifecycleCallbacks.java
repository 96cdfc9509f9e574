/*
 * Ties the render runtime to the activity lifecycle. On resume, the activity becomes
 * RenderManager's current one and a layout listener is started on its window. On pause, the
 * listener stops and the current activity is cleared, and on destroy, per-activity listener and
 * list state is dropped. Each event is also forwarded to AdhocManager, and create, resume and stop
 * also go to ActivityTracker.
 */
package com.fentenor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

@SuppressLint("NewApi")
public class RenderLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private RenderViewChangeListener viewListener = null;

    public RenderLifecycleCallbacks() {
        Logger.logInfoLong("RenderLifecycleCallback", "RenderLifecycleCallbacks init");
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        AdhocManager.getInstance().onActivityCreated(activity);

        ActivityTracker.onCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.logInfoLong("RenderLifecycleCallback", "onActivityResumed");

        ActivityTracker.onActivityResume(activity);

        // Set before the layout listener starts, so renders triggered by the first layout pass
        // find this activity and its decor view.
        RenderManager.getInstance().setCurrentActivity(activity);
        installRenderHook(activity);
        startViewListener(activity);

        AdhocManager.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.logInfoLong("RenderLifecycleCallback", "onActivityPaused");
        stopViewListener();

        AdhocManager.getInstance().onActivityPaused(activity);

        // Cleared last. From here until the next resume, renderCurrent, resetRender and renderWith
        // return without rendering.
        RenderManager.getInstance().clearCurrentActivity();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.logInfoLong("RenderLifecycleCallback", "onActivityStopped");

        ActivityTracker.onActivityStop(activity);

        AdhocManager.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityCache.getInstance().checkActivity(activity);
        // Drops the stored click listeners for this activity before the list binders are told to
        // forget it below.
        RenderManager.getInstance().getClickListeners().clearListeners(activity);

        AdhocManager.getInstance().onActivityDestroyed(activity);

        RenderManager.getInstance().notifyActivityChanged(activity);
    }


    private void startViewListener(Activity activity) {
        // A new listener is made on each resume; the previous one was stopped in onActivityPaused.
        viewListener = new RenderViewChangeListener(activity);
        viewListener.startListening();
    }

    private void installRenderHook(Activity activity) {
        if (!AdhocManager.getInstance().isEditing()) {
            return;
        }
        Window window = activity.getWindow();
        ListenerFactory.hookWindow(window, activity);
    }

    private void stopViewListener() {
        if (viewListener != null) {
            viewListener.stopListening();
        }
    }

}
