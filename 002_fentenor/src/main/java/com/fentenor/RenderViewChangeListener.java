/*
 * Global-layout listener on an activity's decor view. On each layout pass, it re-runs the normal
 * render while RenderManager reports edit mode, and it always notifies AdhocManager of the layout.
 * startListening and stopListening attach and detach it, and RenderLifecycleCallbacks pairs them
 * with resume and pause.
 */
package com.fentenor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

public class RenderViewChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private Context appContext;

    public RenderViewChangeListener(Activity activity) {
        this.activity = activity;
        if(null!=activity){
            appContext = activity.getApplicationContext();
        }
    }

    @Override
    public void onGlobalLayout() {
        Logger.debug("Test---Debug","onGlobalLayout -------- " + RenderManager.getInstance().isEditMode());
        // Any Throwable is logged and swallowed, so a render failure does not escape into the view
        // tree's layout pass.
        try {
            if (RenderManager.getInstance().isEditMode()) {
                RenderManager.getInstance().renderNormal();

                AdhocManager.getInstance().onEditLayout();
            }
            AdhocManager.getInstance().onLayout();
        } catch (Throwable e) {
           Logger.logThrowable(e);
        }
    }

    public void startListening() {
        if (activity == null) {
            Logger.logInfoLong("RenderViewChangeListener", "start method activity is null");
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);
    }

    public void stopListening() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // removeOnGlobalLayoutListener exists only from API 16, so older levels use
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        // Clearing the activity makes a second stop call, or a start after stop, a no-op.
        activity = null;
    }
}
