/*
 * Singleton that turns experiment JSON into render work for the resumed activity. renderChanges
 * and resetRender pass the current activity's decor view and the JSON to dispatchRender. That
 * method drops the JSON when no activity is current or when its "app_ver_code" differs from the
 * version code read at construction. Otherwise it queues a RenderTask on a single-thread executor
 * and keeps the JSON as lastJson for replay. normalRender takes the "__autoexperiment__" object
 * from the experiment flags and schedules it through the RenderDispatcher unless edit mode is on.
 * scheduleRender needs initialize to have stored the dispatcher first.
 */
package com.fentenor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RenderManager {
    private ViewEventBinder viewBinder;

    /**
     * Null until initialize runs; scheduleRender dereferences it.
     */
    RenderDispatcher renderDispatcher;

    private Context context;
    private int appVersionCode;

    /**
     * Set on resume and cleared on pause by the lifecycle callbacks; while it is null, nothing is
     * dispatched.
     */
    private Activity currentActivity;
    /**
     * The last JSON that dispatchRender accepted, whether for render or reset; renderLastJson and
     * resetLastJson replay it.
     */
    private JSONObject lastJson;

    private RenderLifecycleCallbacks lifecycleCallbacks;
    private RenderTarget renderTarget;
    private ExecutorService executor;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private RenderManager() {
        this.context = AdhocTracker.sAdhocContext;
        this.appVersionCode = RenderUtils.getVersionCode(context);
        this.viewBinder = new ViewEventBinder();
        // One worker thread runs RenderTasks one at a time in the order submitted, so the steps of
        // successive passes do not interleave.
        this.executor = Executors.newSingleThreadExecutor();
        this.renderTarget = new RenderTargetImpl(viewBinder);
    }

    static class SingletonHolder {
        /**
         * Created on the first getInstance call through class initialization, which the JVM makes
         * thread-safe; the constructor reads AdhocTracker.sAdhocContext at that moment.
         */
        private static final RenderManager instance = new RenderManager();
    }

    public static RenderManager getInstance() {
        return SingletonHolder.instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void clearCurrentActivity() {
        this.currentActivity = null;
    }

    public ActivityListenerRegistry getClickRegistry() {
        return viewBinder.getClickRegistry();
    }

    public void renderChanges(JSONObject changes) {
        if (currentActivity == null) {
            AdhocLog.info("Rendering",
                    "renderingActivity method" + " mCurrentActivity is null");
            return;
        }
        View rootView = currentActivity.getWindow().getDecorView();

        dispatchRender(changes, rootView, false, false);
    }

    public void renderLastJson() {
        // Before any JSON has been accepted, lastJson is null and dispatchRender returns at once.
        renderChanges(lastJson);
    }

    public void resetRender(JSONObject resetJson) {
        if (currentActivity == null)
            return;
        View rootView = currentActivity.getWindow().getDecorView();
        dispatchRender(resetJson, rootView, false, true);
    }

    public void resetLastJson() {
        resetRender(lastJson);
    }

    public String getActivityName() {
        // An empty name makes ViewEventBinder.bindEvents skip event binding.
        return currentActivity == null ? "" : currentActivity.getClass().getName();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void dispatchRender(JSONObject changes, View rootView, boolean normalRender,
            boolean resetedRender) {
        if (changes == null) {
            return;
        }

        if (currentActivity == null)
            return;

        String activityName = getActivityName();

        // A missing key defaults to the local code, so that JSON always passes. For example, with
        // a local code of 12, JSON carrying 11 is dropped.
        int codeVersion = changes.optInt("app_ver_code", appVersionCode);
        if (appVersionCode != codeVersion) {
            AdhocLog.warn("当前应用版本号和线上版本不一致,用户将不进入试验.");
            return;
        }

        RenderTask task = new RenderTask(changes, rootView, activityName, renderTarget,
                resetedRender);
        executor.execute(task);
        // lastJson is updated when the task is queued, before the task has run.
        lastJson = changes;
    }

    public void normalRender() {
        if (RenderCoordinator.getInstance().isEditMode()) {
            return;
        }
        AdhocLog.debug("Rendering",
                "normalRender" + " --------" + "It is not edit mode");

        JSONObject flags = ExperimentManager.getInstance().getFlags();
        // Rendering stops if there are no flags or if they lack the "__autoexperiment__" object.
        JSONObject pageJson = flags == null ? null : flags.optJSONObject("__autoexperiment__");
        if (pageJson == null)
            return;
        scheduleRender(pageJson);
    }

    public void scheduleRender(JSONObject changes) {
        if (RenderCoordinator.getInstance().isEditMode()) {
            return;
        }
        renderDispatcher.scheduleRender(changes);
    }

    public void initialize(RenderDispatcher dispatcher) {
        this.renderDispatcher = dispatcher;
        // Below API 14 no lifecycle callbacks are registered, although the dispatcher is still
        // stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdhocLog.warn("设备的SDK" + "level不支持可视化编辑版本");
            return;
        }

        if (SdkFlavor.isMin())
            return;

        // The null check stops a second initialize from registering the callbacks twice.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new RenderLifecycleCallbacks();
            Application application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

}
