/*
 * Queues render requests as messages and runs them in order on the main thread. Each public post
 * method first removes any pending message of the same kind, so only the latest request of that
 * kind runs. scheduleRender and setRenderMode also wait 50 ms, which merges a burst of calls into
 * one. Message 1004 renders and then clears reset mode, 1007 resets, and 1001 renders plainly; a
 * null JSON in obj means the last stored JSON is replayed.
 */
package com.fentenor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import org.json.JSONObject;

public class RenderDispatcher {

    private Handler handler = new DispatchHandler(this);

    public static class DispatcherThread extends HandlerThread {
        public DispatcherThread() {
            super("Adhoc-Dispatcher", Process.THREAD_PRIORITY_DEFAULT);
        }
    }

    static class DispatchHandler extends Handler {

        /**
         * This back reference is what the two initialize calls receive.
         */
        RenderDispatcher dispatcher;

        public DispatchHandler(RenderDispatcher dispatcher) {
            // The main looper makes every handled message run on the UI thread, whatever thread
            // posted it.
            super(Looper.getMainLooper());
            this.dispatcher = dispatcher;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AdhocLog.info("Dispatcher", "handleMessage msg.what " + msg.what);
            switch (msg.what) {
                case 1000:
                    RenderManager.getInstance().initialize(dispatcher);
                    break;

                case 1001:
                    handleRender(msg);
                    break;

                case 1004:
                    performRenderActivity(msg, true);
                    break;

                case 1007:
                    performRenderReset(msg);
                    break;

                case 1003:
                    RenderCoordinator.getInstance().initialize(dispatcher);
                    break;

                case 1006:
                    applyRenderMode(msg.arg1);
                    break;

                default:
                    break;
            }
        }

        void handleRender(Message aMessage) {
            performRenderActivity(aMessage, false);
        }

        void performRenderActivity(Message aMessage, boolean resetMode) {
            AdhocLog.debug("Dispatcher",
                    "performRenderActivity" + " -------- " + "Render change = " + aMessage.obj);
            // With a null obj, RenderManager's lastJson is rendered again.
            if (aMessage.obj == null) {
                RenderManager.getInstance().renderLastJson();
            } else {
                JSONObject changes = (JSONObject) aMessage.obj;
                RenderManager.getInstance().renderChanges(changes);
            }

            // renderChanges only queues a RenderTask on RenderManager's executor, so the flag is
            // cleared once the task is queued, not once it finishes.
            if (!resetMode)
                return;
            RenderCoordinator.getInstance().resetMode = false;
        }

        void performRenderReset(Message aMessage) {
            if (aMessage.obj == null) {
                RenderManager.getInstance().resetLastJson();
            } else {
                AdhocLog.debug("Dispatcher",
                        "performRenderReset" + " -------- " + "reset json = " + aMessage.obj);
                JSONObject changes = (JSONObject) aMessage.obj;
                RenderManager.getInstance().resetRender(changes);
            }
        }

        void applyRenderMode(int mode) {
            RenderCoordinator.getInstance().setRenderMode(mode);
        }
    }

    public void scheduleRender(JSONObject changes) {
        // For example, three calls within 50 ms lead to a single render using the third JSON.
        handler.removeMessages(1001);
        Message aMessage = handler.obtainMessage(1001, changes);
        handler.sendMessageDelayed(aMessage, 50L);
    }

    public void postRender(JSONObject changes) {
        handler.removeMessages(1004);
        Message aMessage = handler.obtainMessage(1004, changes);
        handler.sendMessage(aMessage);
    }

    public void postRenderReset(JSONObject reset) {
        handler.removeMessages(1007);
        Message aMessage = handler.obtainMessage(1007, reset);
        handler.sendMessage(aMessage);
    }

    public void postRenderResetDelayed(JSONObject reset, long delayMills) {
        handler.removeMessages(1007);
        Message aMessage = handler.obtainMessage(1007, reset);
        handler.sendMessageDelayed(aMessage, delayMills);
    }

    public void setRenderMode(int mode) {
        handler.removeMessages(1006);
        // The mode travels in arg1.
        Message msg = handler.obtainMessage(1006, mode, 0);
        handler.sendMessageDelayed(msg, 50L);
    }

    /**
     * Starts rendering and the editor state with this dispatcher; a host calls it once after
     * AdhocConfig.apply.
     */
    public void start() {
        // Both messages share one queue, so RenderManager is initialized before RenderCoordinator.
        handler.sendEmptyMessage(1000);
        handler.sendEmptyMessage(1003);
    }

    public void resetRenderMode() {
        // Requests mode 2 through the same delayed path as setRenderMode.
        setRenderMode(2);
    }
}
