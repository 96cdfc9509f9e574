/*
 * Moves view edits from the render worker thread onto the main thread through a main-looper
 * Handler. Each queued change travels as a message with the view in obj and the rule set in a
 * Bundle. Finishing a render posts a message that, 20 ms later, calls RenderController.endRender;
 * because messages are handled in order, this comes after the changes queued before it.
 */
package com.fentenor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Applies ViewChange to a target view.
 *
 * ViewChangeRenderer 负责 view 的属性修改，将修改发送到主线程中进行的。
 */
public class ViewChangeRenderer {
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    View target = (View) msg.obj;
                    Bundle bundle = msg.getData();
                    // The key must match the one used in queueViewChange.
                    RenderRuleSet change = bundle.getParcelable("change_bean");
                    performViewChanges(target, change);
                    break;
                case 4:
                    queueRenderIdle();
                    break;
                case 5:
                    AdhocLog.debug("Test---Debug","handleMessage -------- Render_Idle");
                    RenderController.getInstance().endRender();
                    break;
                default:
                    break;
            }
        }
    };

    public void queueViewChange(View target, RenderRuleSet renderChange) {
        if (target == null) {
            return;
        }

        if (renderChange == null) {
            return;
        }

        // 用于向主线程消息队列中发出 render 指令
        Message message = Message.obtain();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putParcelable("change_bean", renderChange);
        message.obj = target;
        message.setData(bundle);

        handler.sendMessage(message);
    }

    public void queueRenderIdle() {
        handler.sendMessageDelayed(Message.obtain(handler, 5), 20);
    }

    public void postRenderStart(boolean fromReset) {
        if (fromReset) {
            // Only reset renders send message 3; RenderTask passes false, so its renders send
            // nothing here.
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Going through message 4 means the 20 ms idle delay starts only after the main thread has
     * handled every change message queued before it.
     */
    public void postRenderFinish(boolean fromReset) {
        // render 结束后在主线程中排入空闲通知
        handler.sendEmptyMessage(4);
    }

    // 子线程完全消息传给主线程，进行view属性的修改
    private void performViewChanges(View target, RenderRuleSet change) {
        // Picks the styler that matches the target's view type, after keeping the undo record.
        EditorManager.getInstance().getRevertManager().saveRevertData(
                RenderController.getInstance().getCurrentActivity(), target, change);
        // forView is given the live target, so the styler is chosen from the view's runtime type.
        ViewStyler styler = ViewStyler.forView(target);
        styler.render(target, change);
        AdhocLog.debug("Test---Debug","performViewChanges -------- Render_View end");

    }
}
