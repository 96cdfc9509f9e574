/*
 * Singleton that renders the loaded configuration onto the current activity. Construction loads
 * the saved config into RenderDataManager and looks up the tag id. Callers must set the current
 * activity and a ConfigSource first. renderCurrentActivity then gathers the decor view plus, when
 * one is found, the content of a separate window, and doRender runs a RenderTask synchronously
 * over those views, with the config string and the dispatcher as callback. startRendering and
 * stopRendering only toggle the shared RenderState.
 */
package com.fentenor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.editor.AdhocEditorUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RenderManager {

    /**
     * Id resource looked up by name in the host package; getIdentifier gives 0 when it is absent.
     */
    private int tagId;
    /**
     * Weak so this process-wide singleton does not keep a finished activity alive;
     * getCurrentActivity returns null once the activity is collected.
     */
    private WeakReference<Activity> activityRef;
    private RenderCallback renderCallback = new RenderDispatcher();
    private ConfigSource configSource;
    private RenderState renderState = new RenderState();

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private RenderManager() {
        RenderDataManager.getInstance().refresh(AdhocConfig.getConfigJson());
        tagId = AdhocTracker.sAdhocContext.getResources().getIdentifier("adhoc_tag", "id", AdhocTracker.sAdhocContext.getPackageName());
        AdhocLog.debug("Rendering", "Rendering -------- init end.");
    }

    public static RenderManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void startRendering() {
        renderState.begin();
    }

    public void stopRendering() {
        renderState.end();
    }

    public boolean isNewData() {
        // Data counts as new whenever the render state is not observing.
        return !renderState.isObserving();
    }

    public RenderState getRenderState() {
        return renderState;
    }

    public Activity getCurrentActivity() {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        } else {
            return null;
        }
    }

    public int getTagId() {
        return tagId;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.activityRef = new WeakReference<>(mCurrentActivity);
    }

    public void renderCurrentActivity(JSONObject configJson) {
        try {
            // The debug editor activity is never rendered.
            if ("com.fentenor.editor.testernew.DebugActivityAdhoc".equals(activityRef.get().getClass().getName()))
                return;
            if (getCurrentActivity() == null) {
                AdhocLog.warn("Rendering", "renderingActivity method mCurrentActivity is null");
                return;
            }
            WindowManager windowManager = getCurrentActivity().getWindowManager();
            // Root views and their layout params are read together; PropertyValidator uses both,
            // with the decor view, to pick a second view to render.
            View[] rootViews = WindowUtils.getRootViews(windowManager);
            WindowManager.LayoutParams[] rootParams = WindowUtils.getRootLayoutParams(windowManager);

           View rootView = getCurrentActivity().getWindow().getDecorView();
            View popupContentView = PropertyValidator.findTargetView(rootViews, rootParams, rootView);
            // For a popup window, the popup's own content view replaces the found view when it can
            // be obtained; otherwise the found view is kept.
            if (popupContentView != null && WindowUtils.isPopupWindow(popupContentView)) {
                View view = WindowUtils.getPopupContentView(WindowUtils.getPopupWindow(popupContentView));
                if (view != null) {
                    popupContentView = view;
                } else {
                    AdhocLog.debug("Rendering", "sendScreenBitmapNormal -------- PopupWindow content view is null.");
                }
            }
            View[] refreshViewList = null;
            // The decor view always comes first; a second view is rendered only if one was found.
            if (popupContentView != null) {
                refreshViewList = new View[]{rootView, popupContentView};
            } else {
                AdhocLog.warn("not found Dialog View");
                refreshViewList = new View[]{rootView};
            }
            doRender(configJson, refreshViewList);
        } catch (Throwable tr) {
            AdhocLog.error(tr);
        }

    }

    public void renderDefault() {
        renderCurrentActivity(null);
    }

    public String getConfig() {
       // Requires setConfigSource to have been called.
       return  configSource.getConfig();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void doRender(JSONObject configJson, View[] refreshViewList) {
        if (getCurrentActivity() == null) {
            return;
        }
        String config = getConfig();
        AdhocLog.debug("Test---Debug", "rendering -------- ");
        // run() is called directly, so the task executes on the calling thread, which must be
        // allowed to touch the views.
        new RenderTask(configJson, refreshViewList, config, renderCallback).run();
    }

    public void renderIfEnabled() {
        if (AdhocEditorUtils.isEditing()) {
            return;
        }
        // Nothing renders while the visual editor is editing.
        renderDefaultIfEnabled();
    }

    public void renderDefaultIfEnabled() {
        if (AdhocEditorUtils.isEditing()) return;
        renderDefault();
    }

    public void checkSdkVersion() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdhocLog.error("设备的SDKlevel不支持可视化编辑版本");
            return;
        }
        if (PropertyValidator.isVisualEditorEnabled()) {
            return;
        }
    }


    public void setConfigSource(ConfigSource configSource) {
        this.configSource = configSource;
    }

    /**
     * Holder idiom: the instance, and with it the config load in the constructor, is created on
     * the first getInstance call. Class initialization runs it once, even under concurrent calls.
     */
    static class SingletonHolder {
        private static final RenderManager INSTANCE = new RenderManager();
    }
}
