/*
 * Moves property rendering onto the main thread. postChange packs a view, a change and a property
 * into a message with what=1, and the main-looper handler looks up the property's renderer and
 * applies it. Messages 3 and 4 set and clear RenderCoordinator.resetMode. Because all of these
 * share one queue, a reset flag posted before some changes is already set when those changes
 * render, and a clear posted after them takes effect only once they have run.
 */
package com.fentenor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public class PropertyChangeHandler {
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The view travels in obj because it cannot be put in a Bundle; the change and
                    // the property are parcelled.
                    View target = (View) msg.obj;
                    Bundle data = msg.getData();
                    ChangeSpec change = data.getParcelable("change_bean");
                    Property property = data
                            .getParcelable("property_bean");
                    DrawableUtils.getRenderer(property).renderProperties(target, change);
                    break;

                case 3:
                    RenderCoordinator.getInstance().resetMode = true;
                    break;

                case 4:
                    RenderCoordinator.getInstance().resetMode = false;
                    break;

                default:
                    break;
            }
        }
    };

    public void postChange(View target, ChangeSpec change, Property property) {
        if (target == null)
            return;

        // A change or property that is missing produces no message, so renderers never see null
        // beans.
        if (change == null || property == null)
            return;

        Message msg = Message.obtain();
        msg.what = 1;

        Bundle bundle = new Bundle();
        bundle.putParcelable("change_bean", change);
        bundle.putParcelable("property_bean", property);

        msg.obj = target;
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

    public void setResetMode(boolean resetMode) {
        // Passing false sends nothing, so this method never clears the flag; clearResetMode(true)
        // does that.
        if (resetMode)
            handler.sendEmptyMessage(3);
    }

    public void clearResetMode(boolean resetMode) {
        if (resetMode)
            handler.sendEmptyMessage(4);
    }
}
