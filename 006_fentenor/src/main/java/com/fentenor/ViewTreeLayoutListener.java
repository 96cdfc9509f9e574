/*
 * Watches layout passes of one activity's decor view and turns them into renders. Interception
 * happens only while RenderManager's render state reports both rendering and observing. A pass
 * that changes the view count renders at once and stores the new count. The first pass right after
 * a render that requested layout is treated as the SDK's own and skipped. Other passes post one
 * reusable render to MainThreadScheduler after cancelling the previous post, so repeated passes
 * leave one queued render. Every pass of a non-ignored activity still reaches
 * DataCoordinator.onLayoutChanged.
 */
package com.fentenor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewTreeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Set while runRender is running, so a layout pass that happens during a render never starts
     * another immediate render.
     */
    private volatile boolean rendering = false;
    // the last render asked for a layout: its pass is the SDK's own, not a change of the app's
    private boolean ownLayout;
    private Activity activity;
    private long lastCheckTime;
    private Runnable pendingRender;
    private Context context;

    public ViewTreeLayoutListener(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            context = activity.getApplicationContext();
        }
    }

    @Override
    public void onGlobalLayout() {
        AdhocLog.debug("Test---Debug", "onGlobalLayout -------- activity name = " + (activity != null ? activity.getClass().getName() : "null"));
        AdhocLog.debug("Test---Debug", "onGlobalLayout -------- " + RenderManager.getInstance().isRendering());
        AdhocLog.debug("Test---Debug", "onGlobalLayout1111 -------- " + RenderManager.getInstance().getRenderState().isObserving());

        try {
            if (lastCheckTime == 0) {
                lastCheckTime = System.currentTimeMillis();
            }
            if (activity == null) {
                return;
            }

            if (ActivityFilter.isIgnored(activity)) {
                return;
            }
            boolean canInterceptViewChange = RenderManager.getInstance().isRendering() && RenderManager.getInstance().getRenderState().isObserving();
            if (canInterceptViewChange) {
                // The stored count is 0 before the first render of an activity. A first
                // intercepted pass with, for example, 120 views therefore renders at once and
                // stores 120.
                int count = ViewCountStore.getInstance().getCount(activity);
                int countNow = RenderUtils.countViews(activity.getWindow().getDecorView());
                AdhocLog.debug("RenderViewChangeListener", "onGlobalLayout -------- countNow = " + countNow + "/////count = " + count);
                // re-render at once when the number of views changed, otherwise schedule a render
                if (!rendering && countNow != count) {
                    runRender();
                    ViewCountStore.getInstance().putCount(activity, countNow);
                } else if (ownLayout) {
                    ownLayout = false;
                } else {
                    // The same Runnable is reused, so cancelling removes the earlier post of it
                    // before posting again.
                    if (pendingRender != null) {
                        MainThreadScheduler.getInstance().cancel(pendingRender);
                    }
                    if (pendingRender == null) {
                        pendingRender = new Runnable() {
                            @Override
                            public void run() {
                                runRender();
                            }
                        };
                    }
                    MainThreadScheduler.getInstance().post(pendingRender);
                }
            }
            // This runs whether or not the pass was intercepted.
            DataCoordinator.getInstance().onLayoutChanged();
        } catch (Throwable e) {
            // Errors are logged so the layout callback never throws into the view system.
            AdhocLog.error(e);
        }
    }

    private void runRender() {
        rendering = true;
        RenderManager.getInstance().onViewChanged();
        DataCoordinator.getInstance().onViewChanged();
        rendering = false;
        // A pending layout request after the render means the next pass comes from the render's
        // own changes, and that pass is skipped.
        ownLayout = activity != null && activity.getWindow().getDecorView().isLayoutRequested();
    }

    public void register() {
        if (activity == null) {
            AdhocLog.info("RenderViewChangeListener", "start method activity is null");
            return;
        }
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void unregister() {
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Before API 16, only the older method name removeGlobalOnLayoutListener exists.
            root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Clearing the activity makes later register, unregister and onGlobalLayout calls return
        // early for this listener.
        activity = null;
    }
}
