package com.fentenor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * The render engine's start: a host calls RenderLifecycle.start() once, after AdhocConfig.apply.
 * Each page is named by its activity's class. An activity that comes to the front takes in the
 * flags' visual config and is rendered, and again after each layout pass of its window that a render
 * did not cause.
 */
public class RenderLifecycle implements Application.ActivityLifecycleCallbacks, ViewTreeObserver.OnGlobalLayoutListener, ConfigSource {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One instance serves as page source and lifecycle listener. A second call registers a second
     * listener.
     */
    public static void start() {
        RenderLifecycle lifecycle = new RenderLifecycle();
        RenderManager.getInstance().setConfigSource(lifecycle);
        RenderManager.getInstance().checkSdkVersion();
        ((Application) AdhocTracker.sAdhocContext.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycle);
    }

    @Override
    public String getConfig() {
        Activity activity = RenderManager.getInstance().getCurrentActivity();
        // The page key is the activity's class name; null before the first resume.
        return activity == null ? null : activity.getClass().getName();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set first: getConfig names the page from the current activity during the refresh and the
        // render.
        RenderManager.getInstance().setCurrentActivity(activity);
        RenderDataManager.getInstance().setNeedRefresh(true);
        RenderDataManager.getInstance().checkNeedRefresh();
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // Removing before adding keeps a single listener when a page resumes twice without a
        // pause.
        observer.removeOnGlobalLayoutListener(this);
        observer.addOnGlobalLayoutListener(this);
        RenderManager.getInstance().renderIfEnabled();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A paused page no longer renders on its layout passes.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * The layout pass that a render asked for is not rendered again.
     */
    @Override
    public void onGlobalLayout() {
        RenderManager manager = RenderManager.getInstance();
        // While new data is pending, this layout is not rendered and the rendering mark is
        // cleared.
        if (manager.isNewData()) {
            manager.stopRendering();
            return;
        }
        // Marks a render in progress until the posted check below.
        manager.startRendering();
        manager.renderIfEnabled();
        // The render's changes run on the main looper next; once they ran, a layout they asked for
        // is pending.
        Activity activity = manager.getCurrentActivity();
        // With no current activity there is no layout to wait for.
        final View decorView = activity == null ? null : activity.getWindow().getDecorView();
        // Posted after the render's own posts, so it runs once the changes were applied.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A layout still pending was asked for by the changes: the mark stays, so that
                // pass counts as the render's own.
                if (decorView == null || !decorView.isLayoutRequested()) {
                    RenderManager.getInstance().stopRendering();
                }
            }
        });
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
