/*
 * Starts a normal render pass each time an activity's window completes a global layout. attach
 * adds this object as a listener on the decor view's ViewTreeObserver, and detach removes it and
 * drops the activity reference. onGlobalLayout calls RenderManager.normalRender and logs any
 * Throwable.
 */
package com.fentenor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class GlobalLayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private Context appContext;

    public GlobalLayoutWatcher(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
    }

    @Override
    public void onGlobalLayout() {
        AdhocLog.debug("RenderingViewChange", "onGlobalLayout" + " -------- ");
        // Catching Throwable stops a rendering failure from escaping into the view tree's layout
        // dispatch.
        try {
            RenderManager.getInstance().normalRender();
        } catch (Throwable e) {
            AdhocLog.error(e);
        }
    }

    public void attach() {
        if (this.activity == null) {
            AdhocLog.info("RenderingViewChange",
                    "start method" + " activity is null");
            return;
        }
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void detach() {
        if (activity == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        // Before API 16 only the deprecated removeGlobalOnLayoutListener exists;
        // removeOnGlobalLayoutListener was added in Jelly Bean.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // noinspection deprecation
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Once cleared, a second detach or a later attach returns early.
        activity = null;
    }
}
