/*
 * Runs setup, render, revert and reset work on the main thread through a Handler bound to the main
 * looper, chosen by each message's integer what code. sendInit queues DataCoordinator's init
 * before RenderManager's, and the looper handles them in that order. Revert requests are delayed
 * and collapsed, so a burst of calls leaves only the last one. A full reset restores every
 * recorded view and clears the swizzlers and stored data. It then renders the current activity
 * again.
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

public class MessageDispatcher {
    /**
     * The handler uses the main looper whatever thread builds this dispatcher, so every case below
     * runs on the UI thread.
     */
    private Handler handler = new DispatchHandler(this);

    public MessageDispatcher() {
    }

    /**
     * The coordinator first, so flags stored while the renderer loads the stored ones still reach it.
     */
    public void sendInit() {
        handler.sendEmptyMessage(1003);
        handler.sendEmptyMessage(1000);
    }

    public void sendResetRender()  {
        Message message = handler.obtainMessage(1009);
        handler.sendMessage(message);
    }

    public void sendRevertDelayed(int revertId) {
        //当再需要一次Revert时，直接将之前Revert请求清除。防止无效Revert
        handler.removeMessages(1006);
        // revertId travels in arg1 and is read back by resetRenderData. With the 100 ms delay,
        // three calls made within 100 ms cause one revert, carrying the last id.
        handler.sendMessageDelayed(handler.obtainMessage(1006, revertId, 0), 100L);
    }

    public void sendDefaultRevert() {
        // The default revert uses id 2 and follows the same delay and collapse rule.
        sendRevertDelayed(2);
    }

    public static class DispatcherThread extends HandlerThread {
        public DispatcherThread() {
            // The second argument is the thread priority passed to HandlerThread.
            super("Adhoc-Dispatcher", 0);
        }
    }

    static class DispatchHandler extends Handler {
        MessageDispatcher dispatcher;

        public DispatchHandler(MessageDispatcher dispatcher) {
            super(Looper.getMainLooper());
            this.dispatcher = dispatcher;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is logged first, including unknown codes, which fall through to
            // default and do nothing.
            AdhocLog.info("Dispatcher", "handleMessage msg.what " + msg.what);
            switch (msg.what) {
                case 1000:
                    RenderManager.getInstance().init(dispatcher);
                    break;
                case 1001:
                    performRender(msg);
                    break;
                case 1003:
                    DataCoordinator.getInstance().init(dispatcher);
                    break;
                case 1004:
                    performRenderActivity(msg, true);
                    break;
                case 1006:
                    resetRenderData(msg.arg1);
                    break;
                case 1008:
                    performNewRenderReset(msg);
                    break;
                case 1009:
                    performResetAll();
                    break;
                default:
                    break;
            }

        }

        void performRender(Message msg) {
            performRenderActivity(msg, false);
        }

        void performRenderActivity(Message msg, boolean dataReady) {
            AdhocLog.debug("Dispatcher", "performRenderActivity -------- Render change = " + msg.obj);
            // A null obj renders from stored data through renderActivityDefault. Otherwise the
            // JSON is passed on, and RenderTask only parses it in editor mode.
            if (msg.obj == null) {
                RenderManager.getInstance().renderActivityDefault();
            } else {
                RenderManager.getInstance().renderActivity((JSONObject) msg.obj);
            }
            if (!dataReady) {
                return;
            }
        }

        void performNewRenderReset(Message msg) {
            // Only the current activity's records are taken, and they are removed from
            // RevertManager, so a second 1008 finds none and returns.
            List<RevertData> revertDataList = DataCoordinator.getInstance().getRevertManager()
                    .removeRevertData(RenderManager.getInstance().getCurrentActivity());
            AdhocLog.debug("Dispatcher", "performNewRenderReset -------- " + (revertDataList == null));
            if (revertDataList == null) {
                return;
            }
            new NormalViewRenderer().renderAll(revertDataList);
        }

        void performResetAll() {
            // takeAllRevertData hands back a copy and empties the manager's own map. Clearing data
            // later only clears that copy.
            Map<Activity, List<RevertData>> data = DataCoordinator.getInstance().getRevertManager().takeAllRevertData();
            if (data == null) {
                return;
            }
            NormalViewRenderer renderer = new NormalViewRenderer();
            for (List<RevertData> revertDataList : data.values()) {
                renderer.renderAll(revertDataList);
            }
            data.clear();
            AbsListViewSwizzler.reset();
            RecyclerViewSwizzler.reset();
            RenderDataManager.getInstance().resetData();
            // The activity renders again after the stored data is reset. The empty JSON object is
            // only parsed when RenderTask runs in editor mode.
            RenderManager.getInstance().renderActivity(new JSONObject());
        }

        void resetRenderData(int revertId) {
            DataCoordinator.getInstance().revert(revertId);
        }
    }
}
