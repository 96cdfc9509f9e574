/*
 * Carries render side effects from the render executor thread onto the main thread through one
 * Handler on the main looper. Code 1 applies a single property change to a view, 3 and 5 raise and
 * clear AdhocManager.reset, 4 schedules the idle step, and 6 and 7 refresh list and recycler
 * adapters. Because the queue is FIFO, the idle step queued by finishRender runs after every view
 * change queued before it.
 */
package com.fentenor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;

public class RenderHandler {

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: {
                    View view = (View) msg.obj;
                    Bundle bundle = msg.getData();
                    // The rule and property travel as Parcelables in the message Bundle, while the
                    // view travels in obj because a View is not Parcelable.
                    ChangeRule changeRule = bundle.getParcelable("change_bean");
                    Property property = bundle.getParcelable("property_bean");
                    // A renderer is chosen from this property, but renderAll receives the whole
                    // rule along with the view.
                    ViewRender viewRender = RenderUtils.createRenderer(property);
                    viewRender.renderAll(view, changeRule);
                    Logger.debug("Test---Debug", "performViewChanges -------- Render_View end");
                    break;
                }
                case 5: {
                    Logger.debug("Test---Debug", "handleMessage -------- Render_Idle");
                    // Ends a render cycle: reset is cleared, and the edit state locked by
                    // RenderTask is unlocked through stopEditMode.
                    AdhocManager.getInstance().reset = false;
                    RenderManager.getInstance().stopEditMode();
                    Logger.debug("RenderHandler", "handleMessage -------- the render task is finish on main thread.Second.");
                    break;
                }
                case 3: {
                    Logger.debug("RenderHandler", "handleMessage -------- the render task is start on main thread.");
                    AdhocManager.getInstance().reset = true;
                    break;
                }
                case 4: {
                    scheduleIdle();
                    Logger.debug("RenderHandler", "handleMessage -------- the render task is finish on main thread.First");
                    break;
                }
                case 6: {
                    Logger.debug("RenderHandler", "handleMessage -------- listview notifydata set changed");
                    BaseAdapter adapter = (BaseAdapter) msg.obj;
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 7: {
                    Logger.debug("RenderHandler", "handleMessage -------- recyclerview notifydata set changed");
                    RecyclerView.Adapter adapter = (RecyclerView.Adapter) msg.obj;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    public void sendViewChange(View modifyView, ChangeRule changeRule, Property property) {
        if (modifyView == null) {
            return;
        }

        if (changeRule == null || property == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = 1;

        Bundle bundle = new Bundle();
        bundle.putParcelable("change_bean", changeRule);
        bundle.putParcelable("property_bean", property);

        msg.obj = modifyView;
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

    public void scheduleIdle() {
        // The 20 ms delay lets messages already queued with no delay, such as adapter refreshes,
        // run before the cycle is closed.
        Message msg = Message.obtain(handler, 5);
        handler.sendMessageDelayed(msg, 20);
    }

    /**
     * Only reset renders raise the flag; a normal render leaves it as it is.
     */
    public void startRender(boolean reset) {
        if (reset) {
            handler.sendEmptyMessage(3);
        }
    }

    public void finishRender(boolean reset) {
        // Sent whatever the flag is. E.g. a task with two rules of three properties queues six
        // code-1 messages, then this code 4, then code 5 about 20 ms later.
        handler.sendEmptyMessage(4);
    }

    public void notifyListView(BaseAdapter adapter) {
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = adapter;
        handler.sendMessage(msg);
    }

    public void notifyRecyclerView(RecyclerView.Adapter adapter) {
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = adapter;
        handler.sendMessage(msg);
    }

}
