/*
 * Process-wide singleton that tracks the resumed activity and turns a render configuration into
 * background render work. renderCurrentActivity collects the activity's decor view plus the
 * topmost dialog or popup content. renderViews checks the configuration's app version, then
 * submits a RenderTask to a single-thread executor, so tasks run one at a time in submission
 * order. The last accepted configuration is kept for renderLastJson, while scheduleNormalRender
 * goes through the attached RenderDispatcher instead. attachDispatcher registers the lifecycle
 * callbacks that feed setCurrentActivity.
 */
package com.fentenor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 *负责多种场景的render
 */

public class RenderController {

  /**
   * Read once when the singleton is built, so AdhocTracker.sAdhocContext must be set before the
   * first getInstance call.
   */
  private Context context = AdhocTracker.sAdhocContext;

  // 当前app的版本号
  private int appVersionCode;

  // view 属性修改记录
  private RenderRecorder recorder;

  // 最后一次的渲染配置
  private JSONObject lastRenderJson;

  // 有待完成的渲染任务。负责具体的执行逻辑
  private ExecutorService executor;

  // 渲染的具体逻辑
  private RenderLogic renderLogic;

  // 记录渲染状态
  private RenderState renderState;

  private RenderLifecycleCallbacks lifecycleCallbacks;

  protected RenderDispatcher dispatcher;

  private Activity currentActivity;

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private RenderController() {
    appVersionCode = RenderUtils.getVersionCode(context);
    recorder = new RenderRecorder();
    executor = Executors.newSingleThreadExecutor();
    renderLogic = new RenderingLogicImpl(recorder);
    renderState = new RenderState();
  }

  /**
   * Holder class defers building the instance until the first getInstance call. JVM class
   * initialization makes that creation happen once, even with concurrent callers.
   */
  private static class Holder {
    private static final RenderController instance = new RenderController();
  }

  public static RenderController getInstance() {
    return Holder.instance;
  }

  public void beginRender() {
    renderState.begin();
  }

  public void endRender() {
    renderState.end();
  }

  public boolean isRendering() {
    return renderState.isRendering();
  }

  public RenderState getRenderState() {
    return renderState;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public void clearCurrentActivity() {
    currentActivity = null;
  }

  public void renderLastJson() {
    // Before any configuration is accepted, lastRenderJson is null, and renderViews then returns
    // without rendering.
    renderCurrentActivity(lastRenderJson);
  }

  public String getActivityName() {
    return currentActivity == null ? "" : currentActivity.getClass().getName();
  }

  // 渲染当前的Activity
  public void renderCurrentActivity(JSONObject currentRender) {
    if (currentActivity == null) {
      AdhocLog.debug("Rendering", "renderingActivity method mCurrentActivity is null");
      return;
    }

    final WindowManager wm = currentActivity.getWindowManager();
    final View[] windowViews = WindowUtils.getViews(wm);
    final WindowManager.LayoutParams[] layoutParams = WindowUtils.getLayoutParams(wm);
    final View activityDecorView = currentActivity.getWindow().getDecorView();

    // 可能名可能不太符合实际，有可能是Dialog和PopWindow
    final View dialogView = RenderUtils.findTopView(
            windowViews, layoutParams, activityDecorView);

    View popupContentView = dialogView;

    // For a popup window, its content view replaces the window view as the second root when
    // WindowUtils can find it; otherwise the window view itself is used.
    if (dialogView != null && WindowUtils.isPopupWindow(dialogView)) {
      final View contentView = WindowUtils
              .getContentView(WindowUtils.getPopup(popupContentView));
      if (contentView != null) {
        popupContentView = contentView;
      } else {
        AdhocLog.debug("Rendering", "sendScreenBitmapNormal -------- PopupWindow content view is null.");
      }
    }

    View[] rootViews = null;

    if (dialogView != null) {
      rootViews = new View[] {
              activityDecorView, popupContentView
      };
    } else {
      AdhocLog.warn("not found Dialog View");
      rootViews = new View[] {
              activityDecorView
      };
    }
    renderViews(currentRender, rootViews);
  }


  public void scheduleNormalRender(JSONObject currentRender) {
    if (EditorManager.getInstance().isEditMode()) {
      return;
    }
    // dispatcher is only set by attachDispatcher, so that must run before any scheduled render.
    dispatcher.scheduleRenderActivity(currentRender);
  }

  public void bindActivity(Activity activity) {
    renderLogic.setActivity(activity);
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private void renderViews(JSONObject renderJson, View[] rootViews) {
    if (renderJson == null) {
      return;
    }

    if (currentActivity == null) {
      return;
    }

    final String activityName = getActivityName();
    // A configuration without app_ver_code defaults to this app's own code and so passes. For
    // example, app code 12 with app_ver_code 11 is rejected, and nothing is rendered or
    // remembered.
    final int jsonVersionCode = renderJson.optInt("app_ver_code", appVersionCode);

    if (appVersionCode != jsonVersionCode) {
      AdhocLog.warn("当前应用版本号和线上版本不一致,用户将不进入试验.");
      return;
    }

    AdhocLog.debug("Test---Debug","rendering -------- ");

    RenderTask renderTask = new RenderTask(renderJson, rootViews, activityName, renderLogic);
    executor.execute(renderTask);
    // Stored only after a task is submitted, so a rejected or null configuration never replaces
    // the last accepted one.
    lastRenderJson = renderJson;
  }

  
  public void renderIfNotEditing() {
    if (EditorManager.getInstance().isEditMode()) {
      return;
    }
    AdhocLog.debug("Rendering", "normalRender --------It is not edit mode");
    final JSONObject changeJson = ConfigProvider.getRenderConfig();
    if (changeJson == null) {
      return;
    }
    scheduleNormalRender(changeJson);
  }

  public void attachDispatcher(RenderDispatcher dispatcher) {
    // The dispatcher is kept even when the SDK check or RenderUtils.isDisabled stops the callback
    // registration below.
    this.dispatcher = dispatcher;

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // 设备的SDKlevel不支持可视化编辑版本
      AdhocLog.warn("设备的SDKlevel不支持可视化编辑版本");
      return;
    }

    if (RenderUtils.isDisabled()) {
      return;
    }

    // The null check registers the lifecycle callbacks at most once, however often a dispatcher is
    // attached.
    if (lifecycleCallbacks == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      lifecycleCallbacks = new RenderLifecycleCallbacks(EditorBridge.create(context));
      Application app = (Application) context.getApplicationContext();
      app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
  }



}
