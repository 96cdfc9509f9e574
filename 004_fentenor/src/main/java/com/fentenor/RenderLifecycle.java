package com.fentenor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * The render engine's start: a host calls RenderLifecycle.start() once, after AdhocConfig.apply.
 * Each page is named by its activity's class. An activity that comes to the front takes in the
 * flags' visual config and is rendered, and again after each layout pass of its window that a render
 * did not cause.
 */
public class RenderLifecycle implements Application.ActivityLifecycleCallbacks, ViewTreeObserver.OnGlobalLayoutListener, ConfigSource {

    public static void start() {
        RenderLifecycle lifecycle = new RenderLifecycle();
        RenderManager.getInstance().setConfigSource(lifecycle);
        RenderManager.getInstance().checkSdkVersion();
        ((Application) AdhocTracker.sAdhocContext.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycle);
    }

    @Override
    public String getConfig() {
        Activity activity = RenderManager.getInstance().getCurrentActivity();
        return activity == null ? null : activity.getClass().getName();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        RenderManager.getInstance().setCurrentActivity(activity);
        RenderDataManager.getInstance().setNeedRefresh(true);
        RenderDataManager.getInstance().checkNeedRefresh();
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(this);
        observer.addOnGlobalLayoutListener(this);
        RenderManager.getInstance().renderIfEnabled();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * The first layout pass after a render is taken as the one it caused.
     */
    @Override
    public void onGlobalLayout() {
        RenderManager manager = RenderManager.getInstance();
        if (manager.isNewData()) {
            manager.stopRendering();
            return;
        }
        manager.startRendering();
        manager.renderIfEnabled();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
