/*
 * Global-layout listener on one activity's decor view that re-runs the normal render after layout
 * passes and tells EditorManager the layout changed. attachListener and detachListener register
 * and unregister it. detachListener also forgets the activity, so each instance serves one resume.
 */
package com.fentenor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class RenderViewChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private Activity activity;
    private Context appContext;

    public RenderViewChangeListener(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
    }
    
    // Activiy渲染完毕之后
    @Override
    public void onGlobalLayout() {

        AdhocLog.debug("Test---Debug","onGlobalLayout -------- " + RenderController.getInstance().isRendering());
        AdhocLog.debug("Test---Debug","onGlobalLayout1111 -------- " + RenderController.getInstance().getRenderState().isObserving());
            // Any Throwable is logged here, so a failure never propagates into the framework's
            // layout pass.
            try {
                // Renders only when a render has started and has also finished; the state starts
                // that way, so the first layout pass renders too.
                if (RenderController.getInstance().isRendering() && RenderController.getInstance().getRenderState().isObserving()) {
                    // 如果不是编辑模式，进行渲染
                    RenderController.getInstance().renderIfNotEditing();
                    EditorManager.getInstance().onNormalRender();
                }
                // Runs on every layout pass, whatever the render state.
                EditorManager.getInstance().onLayoutChanged();
            } catch (Throwable e) {
                AdhocLog.error(e);
            }
    }


    public void attachListener(){
        if (activity == null) {
            AdhocLog.debug("RenderViewChangeListener","start method activity is null");
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);
    }

    public void detachListener(){
        if (activity == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older devices need
        // the deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Clearing the activity makes any later attach or detach call on this object return early.
        activity = null;
    }

}
