/*
 * Serializes render and state requests onto the main thread through a Handler on the main looper,
 * keyed by message codes. Each schedule method first removes pending messages of its own code, so
 * only the newest request of a kind survives. The handler forwards render and reset requests to
 * RenderManager and state changes to AdhocManager. init runs its two setup codes in order,
 * RenderManager first, then AdhocManager.
 */
package com.fentenor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

public class MessageDispatcher {

    private Handler handler;

    public MessageDispatcher() {
        this.handler = new DispatchHandler(this);
    }

    /**
     * The render runtime's start, called on the main thread (e.g. in Application.onCreate) so the
     * first activity is seen: RenderManager registers its activity callbacks and AdhocManager
     * takes this dispatcher.
     */
    public void init() {
        // dispatchMessage calls handleMessage on the calling thread right away instead of
        // queueing, so both inits finish before init returns.
        handler.dispatchMessage(handler.obtainMessage(1000));
        handler.dispatchMessage(handler.obtainMessage(1003));
    }

    public void scheduleRender(JSONObject json) {
        // 每次添加的时候都清空，保证集合里只有一个值
        handler.removeMessages(1001);
        Message msg = handler.obtainMessage(1001, json);
        // The removal plus the 50 ms delay acts as a debounce: calls at 0, 20 and 40 ms leave only
        // the third, which renders at about 90 ms.
        handler.sendMessageDelayed(msg, 50);
    }

    /**
     * 延时渲染配置Json，完成后清除重置标记
     * @param changeJson
     */
    public void scheduleRenderReset(JSONObject changeJson) {
        // Handled by performRenderCore with reset true, which clears AdhocManager.reset once the
        // render has been handed to RenderManager.
        handler.removeMessages(1004);
        Message msg = handler.obtainMessage(1004, changeJson);
        handler.sendMessageDelayed(msg, 50);
    }

    /**
     * 立即按配置Json重置渲染
     * @param changeJson
     */
    public void scheduleRenderResetNow(JSONObject changeJson) {
        handler.removeMessages(1007);
        Message msg = handler.obtainMessage(1007, changeJson);
        // Sent without delay, but still queued behind earlier main-thread messages rather than run
        // inline.
        handler.sendMessage(msg);
    }

    public void scheduleStateChange(int state) {
        handler.removeMessages(1006);
        // The state rides in arg1, and the removal plus the 100 ms delay keeps only the last state
        // requested in that window.
        Message msg = handler.obtainMessage(1006, state, 0);
        handler.sendMessageDelayed(msg, 100);
    }

    public void scheduleStateReset() {
        // Requests state 2 through the same debounced path.
        scheduleStateChange(2);
    }

    public static class DispatchThread extends HandlerThread {
        public DispatchThread() {
            super("Adhoc-Dispatcher", 0);
        }
    }

    static class DispatchHandler extends Handler {

        MessageDispatcher owner;

        public DispatchHandler(MessageDispatcher owner) {
            // Bound to the main looper, so every case below runs on the UI thread, whatever thread
            // sent the message.
            super(Looper.getMainLooper());
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.logInfoLong("Dispatcher", "handleMessage msg.what " + msg.what);
            switch (msg.what) {
                case 1001:
                    performRender(msg);
                    break;
                case 1004:
                    performRenderCore(msg,true);
                    break;
                case 1007:
                    performReset(msg);
                    break;
                case 1006:
                    applyState(msg.arg1);
                    break;
                case 1000:
                    RenderManager.getInstance().init(owner);
                    break;
                case 1003:
                    AdhocManager.getInstance().init(owner);
                    break;
            }
        }

        void performRender(Message msg) {
            performRenderCore(msg,false);
        }

        void performRenderCore(Message msg,boolean reset) {
            Logger.debug("Dispatcher", "performRenderActivity -------- Render change = " + msg.obj);
            // A null payload replays the last JSON that RenderManager accepted.
            if (msg.obj == null) {
                RenderManager.getInstance().renderLast();
            } else {
                JSONObject changesJson = (JSONObject) msg.obj;
                RenderManager.getInstance().renderCurrent(changesJson);
            }

            if(!reset){
                return;
            }

            AdhocManager.getInstance().reset = false;
        }

        void performReset(Message msg) {
            if (msg.obj == null) {
                // A null payload resets with the last accepted JSON. Either way, RenderManager
                // builds a task with its reset flag set.
                RenderManager.getInstance().resetLast();
            } else {
                Logger.debug("Dispatcher", "performRenderReset -------- reset json = " + msg.obj);
                JSONObject json = (JSONObject)msg.obj;
                RenderManager.getInstance().resetRender(json);
            }
        }

        void applyState(int state) {
            AdhocManager.getInstance().changeState(state);
        }
    }

}
