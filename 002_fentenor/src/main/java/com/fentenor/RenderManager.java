/*
 * Singleton that owns the render pipeline for the current activity. Render requests arrive as JSON
 * through the MessageDispatcher given to init and are checked against the current activity and the
 * app version. Accepted requests become RenderTasks, run one at a time on a single-thread executor
 * with RenderingLogicImpl, and the last accepted JSON is kept for replay. Lifecycle callbacks
 * registered in init keep currentActivity in step with the resumed activity.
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

/**
 * 主要管理线上变化,监听Activity生命周期的响应
 */

public class RenderManager {

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call through the holder idiom. The field initializers
         * run at that moment, so AdhocTracker.sAdhocContext is read then.
         */
        private final static RenderManager INSTANCE = new RenderManager();
    }

    private Activity currentActivity;

    private Context context = AdhocTracker.sAdhocContext;

    /**
     * Read once at construction and compared with each JSON's app_ver_code in renderWith.
     */
    private int appVersionCode = ValueUtils.getVersionCode(context);

    private RenderDispatcher renderController = new RenderDispatcher();

    private JSONObject lastJson;

    /**
     * One worker thread, so render tasks never overlap and run in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private RenderingLogic renderingLogic = new RenderingLogicImpl(renderController);

    private RenderLifecycleCallbacks lifecycleCallbacks;

    private FlagState editState = new FlagState();

    MessageDispatcher dispatcher;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private RenderManager() {

    }

    public static RenderManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Called from RenderTask at the start of a non-reset render. stopEditMode is reached from
     * RenderHandler's idle message once the cycle ends.
     */
    public void startEditMode(){
        editState.lock();
    }

    public void stopEditMode(){
        editState.unlock();
    }

    public boolean isEditMode(){
        return editState.isUnlocked();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void clearCurrentActivity(){
        currentActivity = null;
    }

    public ActivityListenerStore getClickListeners() {
        return renderController.getListenerStore();
    }

    public void renderLast() {
        renderCurrent(lastJson);
    }

    public void renderCurrent(JSONObject json) {
        if (currentActivity == null) {
            Logger.logInfoLong("Rendering", "renderingActivity method mCurrentActivity is null");
            return;
        }

        View decorView = currentActivity.getWindow().getDecorView();

        renderWith(json, decorView, false,false);
    }

    public void resetLast() {
        resetRender(lastJson);
    }

    public void resetRender(JSONObject json){
        if(this.currentActivity == null){
            return ;
        }

        View decorView = currentActivity.getWindow().getDecorView();

        renderWith(json, decorView, false,true);
    }

    public void notifyActivityChanged(Activity currentActivity) {
        renderingLogic.onActivityChanged(currentActivity);
    }

    public void renderNormal() {
        // Skipped while AdhocManager is editing; otherwise the saved flags go through the
        // dispatcher's debounced render.
        if (AdhocManager.getInstance().isEditing()){
            return;
        }
        //正常渲染
        Logger.debug("Rendering", "normalRender --------It is not edit mode");
        JSONObject data = FlagFetcher.getSavedAutoFlags();
        if (data == null){
            return;
        }

        scheduleRenderJson(data);
    }

    public void scheduleRenderJson(JSONObject json) {
        if (AdhocManager.getInstance().isEditing()){
            return;
        }
        dispatcher.scheduleRender(json);
    }

    public void init(MessageDispatcher dispatcher) {
        // The dispatcher is stored before the support checks, so scheduleRenderJson still reaches
        // it on devices that return early.
        this.dispatcher = dispatcher;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Logger.logWarning("设备的SDKlevel不支持可视化编辑版本");
            return;
        }

        if (ValueUtils.isUnsupported()) {
            return;
        }

        // The null check keeps repeated init calls from registering a second set of callbacks.
        if (lifecycleCallbacks == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            lifecycleCallbacks = new RenderLifecycleCallbacks();
            Application app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

    }

    public String getCurrentActivityName() {
        // Empty when no activity is current; RenderDispatcher.dispatch returns early on an empty
        // page name.
        return (this.currentActivity == null) ? "" : currentActivity.getClass().getName();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void renderWith(JSONObject json, View decorView,boolean isReset,boolean reset) {
        if (json == null){
            return;
        }

        if (currentActivity == null){
            return;
        }

        String pageName = getCurrentActivityName();

        // A missing app_ver_code defaults to the installed version and passes. E.g. with installed
        // version 12 and app_ver_code 11, this returns, nothing renders and lastJson keeps its old
        // value.
        int hitAppVersionCode = json.optInt("app_ver_code", appVersionCode);
        if (this.appVersionCode != hitAppVersionCode) {
            Logger.logWarning("当前应用版本号和线上版本不一致,用户将不进入试验.");
            return;
        }

        Logger.debug("Test---Debug","rendering -------- ");
        RenderTask task = new RenderTask(json, decorView, pageName, renderingLogic,reset);

        executor.execute(task);

        // Stored only after every check has passed, so renderLast and resetLast replay the last
        // JSON actually handed to the executor.
        lastJson = json;
    }
}
