/*
 * Funnels render and editor requests onto the main thread through one Handler bound to the main
 * looper, so every action runs there in queue order. Render, reset and mode requests first remove
 * any pending message of the same kind and then post a delayed one, so a burst of calls collapses
 * into the last request. The handler calls back into the RenderController and EditorManager
 * singletons and reads revert data from EditorManager's revert manager.
 */
package com.fentenor;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RenderDispatcher {

  // 属性改变触发的 render
  private static final int HANDLE_MESSAGE_RENDER_ACTIVITY = 1001;
  private static final int HANDLE_MESSAGE_ATTACH_EDITOR = 1003;
  private static final int HANDLE_MESSAGE_ATTACH_DISPATCHER = 1000;
  private static final int HANDLE_MESSAGE_RENDER_RESET = 1004;
  private static final int HANDLE_MESSAGE_SET_EDITOR_MODE = 1006;
  private static final int HANDLE_MESSAGE_NEW_RENDER_RESET = 1008;
  private static final int HANDLE_MESSAGE_RENDER_RECYCLE = 1009;

  private Handler handler = new DispatchHandler(this);

  public RenderDispatcher() {

  }

  public static class DispatcherThread extends HandlerThread {
    public DispatcherThread() {
      super("Adhoc-Dispatcher", 0);
    }
  }

  /**
   * Static nested class holding an explicit dispatcher reference, which it passes on to
   * RenderController and EditorManager when the attach messages arrive.
   */
  static class DispatchHandler extends Handler {
    RenderDispatcher dispatcher;

    public DispatchHandler(RenderDispatcher dispatcher) {
      super(Looper.getMainLooper());
      this.dispatcher = dispatcher;
    }

    // Handler 处理接收到的 message,调用RenderController.getInstance()中render功能
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      AdhocLog.debug("Dispatcher", "handleMessage msg.what " + msg.what);
      switch (msg.what) {
        case HANDLE_MESSAGE_RENDER_ACTIVITY:
          handleRenderActivity(msg);
          break;
        case HANDLE_MESSAGE_ATTACH_DISPATCHER:
          RenderController.getInstance().attachDispatcher(dispatcher);
          break;
        case HANDLE_MESSAGE_ATTACH_EDITOR:
          EditorManager.getInstance().setDispatcher(dispatcher);
          break;
        case HANDLE_MESSAGE_RENDER_RESET:
          performRenderActivity(msg, true);
          break;
        case HANDLE_MESSAGE_NEW_RENDER_RESET:
          performNewRenderReset(msg);
          break;
        case HANDLE_MESSAGE_RENDER_RECYCLE:
          performRenderRecycle();
          break;
        case HANDLE_MESSAGE_SET_EDITOR_MODE:
          applyRenderMode(msg.arg1);
          break;
        default:
          break;
      }
    }

    void handleRenderActivity(Message msg) {
      performRenderActivity(msg, false);
    }

    // 调用RenderController.getInstance()中render功能
    void performRenderActivity(Message msg, boolean fromReset) {
      AdhocLog.debug("Dispatcher", "performRenderActivity -------- Render change = " + msg.obj);
      // A null obj means the request carried no configuration; the controller then re-renders the
      // last accepted one.
      if (msg.obj == null) {
        RenderController.getInstance().renderLastJson();
      } else {
        JSONObject json = (JSONObject) msg.obj;
        RenderController.getInstance().renderCurrentActivity(json);
      }
      if (fromReset == false) {
        return;
      }
    }

    // 对当前 Activity 的编辑信息重新 render
    void performNewRenderReset(Message msg) {
      // The list comes from removeRevertData for the current activity; a null result means there
      // is nothing to render.
      final List<RevertData> newRenderInfo = EditorManager.getInstance().getRevertManager()
          .removeRevertData(RenderController.getInstance().getCurrentActivity());

      AdhocLog.debug("Dispatcher", "performNewRenderReset -------- " + (newRenderInfo == null));
      if (newRenderInfo == null) {
        return;
      }
      RenderBatch batch = new RenderBatch();
      batch.renderAll(newRenderInfo);
    }

    // 处理全部编辑信息后清空
    void performRenderRecycle() {
      final Map<Activity, List<RevertData>> newBindings = EditorManager.getInstance().getRevertManager().drainAllRevertData();
      if (newBindings == null) {
        return;
      }
      RenderBatch batch = new RenderBatch();
      // Every activity's list is rendered through one shared RenderBatch, and the map is emptied
      // afterwards.
      for (List<RevertData> stateBindings : newBindings.values()) {
        batch.renderAll(stateBindings);
      }
      // 清理编辑模式的编辑信息
      newBindings.clear();
    }

    void applyRenderMode(int mode) {
      EditorManager.getInstance().setMode(mode);
    }
  }

  /**
   * The editor side first, then the controller, which registers the lifecycle callbacks.
   */
  public void attach() {
    // Both messages are handled later on the main thread, not during this call.
    handler.sendEmptyMessage(HANDLE_MESSAGE_ATTACH_EDITOR);
    handler.sendEmptyMessage(HANDLE_MESSAGE_ATTACH_DISPATCHER);
  }

  // 属性改变触发的 schedule
  public void scheduleRenderActivity(JSONObject currentRender) {
    // Debounce: a call within 50 ms of the previous one drops the pending message, so only the
    // newest configuration is rendered. For example, calls at 0 and 30 ms give one render, with
    // the second json, at about 80 ms.
    handler.removeMessages(HANDLE_MESSAGE_RENDER_ACTIVITY);
    handler.sendMessageDelayed(
        handler.obtainMessage(HANDLE_MESSAGE_RENDER_ACTIVITY, currentRender), 50);
  }

  public void scheduleRenderReset(JSONObject currentRender) {
    // Same 50 ms debounce as scheduleRenderActivity, but handled with fromReset set to true.
    handler.removeMessages(HANDLE_MESSAGE_RENDER_RESET);
    handler.sendMessageDelayed(
        handler.obtainMessage(HANDLE_MESSAGE_RENDER_RESET, currentRender), 50);
  }

  public void requestNewRender() {
    // Not debounced: every request queues its own message.
    final Message msg = handler.obtainMessage(HANDLE_MESSAGE_NEW_RENDER_RESET);
    handler.sendMessage(msg);
  }

  public void requestRenderRecycle() {
    final Message msg = handler.obtainMessage(HANDLE_MESSAGE_RENDER_RECYCLE);
    handler.sendMessage(msg);
  }

  public void scheduleRenderMode(int mode) {
    handler.removeMessages(HANDLE_MESSAGE_SET_EDITOR_MODE);
    // Debounced with a 100 ms delay; the mode travels in arg1.
    handler.sendMessageDelayed(
        handler.obtainMessage(HANDLE_MESSAGE_SET_EDITOR_MODE, mode, 0), 100);
  }

  public void resetRenderMode() {
    // Schedules mode 2 through the same debounce.
    scheduleRenderMode(2);
  }
}
