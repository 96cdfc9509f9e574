/*
 * Activity lifecycle hooks that keep RenderController's current activity and a global-layout
 * listener in step with the activity in front. They also forward lifecycle stages to EditorManager
 * and EditorBridge. Window hooks and bridge attach or detach are gated by
 * AdhocEditorUtils.isCanEditor on both resume and pause, while destroy always reaches
 * EditorManager and the render logic.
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
     * Opaque object from EditorBridge.create, handed back to EditorBridge on attach and detach.
     */
    private Object hookTarget;

    private RenderViewChangeListener layoutListener = null;

    public RenderLifecycleCallbacks(Object hookTarget) {
        AdhocLog.debug("RenderLifecycleCallback", "RenderLifecycleCallbacks init");
        this.hookTarget = hookTarget;
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        EditorManager.getInstance().onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(final Activity activity) {
        AdhocLog.debug("RenderLifecycleCallback","onActivityResumed");

        RenderController.getInstance().setCurrentActivity(activity);
        // A new listener is made on every resume, replacing the previous one, so every screen
        // is rendered.
        attachLayoutListener(activity);

        // Hooks and editor resume are set up only for activities that can be edited.
        if (AdhocEditorUtils.isCanEditor(activity)) {
            hookWindow(activity);
            EditorManager.getInstance().onActivityResumed(activity);
            EditorBridge.attach(hookTarget, activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdhocLog.debug("RenderLifecycleCallback","onActivityPaused");
        if (AdhocEditorUtils.isCanEditor(activity)) {
            EditorManager.getInstance().onActivityPaused(activity);
            // For activities isCanEditor rejects, the current activity and listener stay in place
            // until the next resume replaces them or the activity is destroyed.
            RenderController.getInstance().clearCurrentActivity();
            detachLayoutListener();
            EditorBridge.detach(hookTarget, activity);
        }
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        AdhocLog.debug("RenderLifecycleCallback","onActivityStopped");
        EditorManager.getInstance().onActivityStopped(activity);
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        EditorManager.getInstance().onActivityDestroyed(activity);
        // Compared by identity, so destroying a background activity does not clear the one in
        // front.
        if (RenderController.getInstance().getCurrentActivity() == activity) {
            RenderController.getInstance().clearCurrentActivity();
        }
        // Passes the destroyed activity to the render logic, which hands it to its executor and
        // has the recorder clear it.
        RenderController.getInstance().bindActivity(activity);
    }

    private void attachLayoutListener(Activity activity) {
        // Detaching first keeps at most one listener registered by this object.
        detachLayoutListener();
        layoutListener = new RenderViewChangeListener(activity);
        layoutListener.attachListener();
    }

    private void hookWindow(Activity activity) {
        WindowUtils.hook(activity.getWindow(), activity);
    }

    private void detachLayoutListener() {
        // Null before the first resume.
        if (layoutListener != null) {
            layoutListener.detachListener();
        }
    }

}
