/*
 * Follows every activity's lifecycle after RenderManager registers it with the Application, which
 * happens only on API 14 and up. Ignored activities are skipped in each callback except
 * onActivityStarted. On resume, the activity becomes RenderManager's current activity, pending
 * data is reloaded, and a fresh layout listener is put on its decor view. Editable activities are
 * also passed to DataCoordinator and attached to the editor bridge. Pause undoes this only for
 * editable activities, and destroy drops the activity's swizzler entries and stored view count.
 */
package com.fentenor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fentenor.editor.AdhocEditorUtils;

@SuppressLint("NewApi")
public class RenderLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * The editor configuration is built by EditorBridge.create and passed unchanged to attach and
     * detach.
     */
    private Object editorConfig;
    private ViewTreeLayoutListener viewChangeListener=null;


    public RenderLifecycleCallbacks(Object editorConfig) {
        AdhocLog.debug("RenderLifecycleCallback", "RenderLifecycleCallbacks init");
        this.editorConfig = editorConfig;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (ActivityFilter.isIgnored(activity)) {
            return;
        }
        DataCoordinator.getInstance().onActivityCreated(activity);
        AdhocLog.debug("RenderLifecycleCallback", "onActivityCreated -------- " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AdhocLog.debug("RenderLifecycleCallback", "onActivityStarted -------- " + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (ActivityFilter.isIgnored(activity)) {
            return;
        }
        AdhocLog.debug("RenderLifecycleCallback", "onActivityResumed -------- " + activity.getClass().getName());
        // The current activity is set before the data refresh and the listener start, so renders
        // they trigger target this activity.
        RenderManager.getInstance().setCurrentActivity(activity);
        RenderDataManager.getInstance().refreshIfNeeded();
        startViewChangeListener(activity);
        // Activities that fail isCanEditor stop here, after rendering is set up but before any
        // editor wiring.
        if (!AdhocEditorUtils.isCanEditor(activity)) {
            return;
        }

        DataCoordinator.getInstance().onActivityResumed(activity);
        EditorBridge.attach(editorConfig, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (ActivityFilter.isIgnored(activity)) {
            return;
        }
        AdhocLog.debug("RenderLifecycleCallback", "onActivityPaused -------- " + activity.getClass().getName());
        // For activities that fail isCanEditor, pause returns before the clear. The current
        // activity and the layout listener then stay set until the next resume replaces them.
        if (!AdhocEditorUtils.isCanEditor(activity)) {
            return;
        }
        DataCoordinator.getInstance().onActivityPaused(activity);
        // After this, RenderManager.renderActivity returns early until another activity resumes.
        RenderManager.getInstance().clearCurrentActivity();
        stopViewChangeListener();
        EditorBridge.detach(editorConfig, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (ActivityFilter.isIgnored(activity)) {
            return;
        }
        AdhocLog.debug("RenderLifecycleCallback", "onActivityStopped -------- " + activity.getClass().getName());
        DataCoordinator.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (ActivityFilter.isIgnored(activity)) {
            return;
        }
        AdhocLog.debug("RenderLifecycleCallback", "onActivitySaveInstanceState -------- " + activity.getClass().getName());

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (ActivityFilter.isIgnored(activity)) {
            return;
        }
        AdhocLog.debug("RenderLifecycleCallback", "onActivityDestroyed -------- " + activity.getClass().getName());
        // The swizzlers and the view count store key their data by activity, so each entry is
        // dropped here.
        DataCoordinator.getInstance().onActivityDestroyed(activity);
        RecyclerViewSwizzler.clear(activity);
        AbsListViewSwizzler.clear(activity);
        ViewCountStore.getInstance().removeCount(activity);
    }

    /**
     * A new listener is created on each resume; the previous one is unregistered first.
     */
    private void startViewChangeListener(Activity activity) {
        // Stopping first keeps only one listener registered; the old one unregisters from its own
        // activity's decor view.
        stopViewChangeListener();
        viewChangeListener = new ViewTreeLayoutListener(activity);
        viewChangeListener.register();
    }

    /**
     * unregister clears the listener's activity, so calling it again on the same listener does
     * nothing; the field itself is kept.
     */
    private void stopViewChangeListener() {
        if (viewChangeListener != null) {
            viewChangeListener.unregister();
        }
    }
}
