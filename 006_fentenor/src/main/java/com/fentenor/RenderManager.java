/*
 * Central render state for the app, held as a lazy singleton. Creating it loads the render config
 * into RenderDataManager. Lifecycle callbacks set and clear the current activity. renderActivity
 * builds a RenderTask over the current activity's decor view and runs it at once on the calling
 * thread, using a ViewRenderer that delegates events to an EventRenderer. init stores the
 * dispatcher and registers the lifecycle callbacks once, on API 14 and up, unless rendering is
 * disabled.
 */
package com.fentenor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.fentenor.adhocsdk.AdhocTracker;

import org.json.JSONObject;

public class RenderManager {

    private static class Holder {
        private static final RenderManager INSTANCE = new RenderManager();
    }

    MessageDispatcher dispatcher;
    private Activity currentActivity;
    /**
     * The context is read from AdhocTracker when the instance is created, so it must already be
     * set before the first getInstance; init uses it to reach the Application.
     */
    private Context context = AdhocTracker.sAdhocContext;
    private EventRenderer eventRenderer = new EventRenderer();
    private RenderHandler renderer = new ViewRenderer(eventRenderer);
    private RenderLifecycleCallbacks lifecycleCallbacks;
    private RenderState renderState = new RenderState();

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private RenderManager() {
        // Loading here means the first getInstance, for example from init, fills RenderDataManager
        // before any render runs.
        RenderDataManager.getInstance().updateData(ConfigProvider.getRenderConfig());
        AdhocLog.debug("Rendering", "Rendering -------- init end.");
    }

    public static RenderManager getInstance() {
        return Holder.INSTANCE;
    }

    public void startRender() {
        renderState.begin();
    }

    public void stopRender() {
        renderState.end();
    }

    public boolean isRendering() {
        return renderState.isRendering();
    }

    public RenderState getRenderState() {
        return renderState;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void clearCurrentActivity() {
        this.currentActivity = null;
    }

    public void renderActivity(JSONObject data) {
        // With no current activity, for example after an editable activity has paused, the call
        // only logs.
        if (currentActivity == null) {
            AdhocLog.info("Rendering", "renderingActivity method mCurrentActivity is null");
            return;
        }
        View rootView = currentActivity.getWindow().getDecorView();
        View[] rootViews = new View[]{rootView};
        renderViews(data, rootViews);
    }

    public void renderActivityDefault() {
        renderActivity(null);
    }

    /**
     * An empty name here makes the data lookups return null, since they reject empty names.
     */
    public String getCurrentActivityName() {
        if (currentActivity == null) {
            return "";
        }
        return currentActivity.getClass().getName();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void renderViews(JSONObject data, View[] root) {
        if (currentActivity == null) {
            return;
        }
        String activityName = getCurrentActivityName();
        AdhocLog.debug("Test---Debug", "rendering -------- ");
        RenderTask task = new RenderTask(data, root, activityName, renderer);
        // run is called directly, not posted, so the render finishes before this method returns
        // and runs on whatever thread called it.
        task.run();
    }

    public void onViewChanged() {
        // In editor mode, layout changes cause no render; editor renders come through the
        // dispatcher with explicit data.
        if (DataCoordinator.getInstance().isEditorMode()) {
            return;
        }
        onViewChangedDefault();
    }

    public void onViewChangedDefault() {
        if (DataCoordinator.getInstance().isEditorMode()) {
            return;
        }
        renderActivityDefault();
    }

    public void init(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        // Below API 14, init keeps the dispatcher but registers nothing.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdhocLog.warn("设备的SDKlevel不支持可视化编辑版本");
            return;
        }
        if (RenderUtils.isDisabled()) {
            return;
        }
        // The null check stops a repeated init from registering a second set of callbacks.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new RenderLifecycleCallbacks(EditorBridge.create(context));
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
}
