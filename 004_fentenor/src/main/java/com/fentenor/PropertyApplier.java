package com.fentenor;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies changes to their views on the main thread: apply() queues a change, and clear() ends the
 * pass by handing the queued changes to the main looper at once.
 */
public class PropertyApplier {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Swapped, not cleared, in clear(), so a batch already handed over is never touched by later
     * applies.
     */
    private List<Object[]> pending = new ArrayList<>();

    public synchronized void apply(View view, ChangeItem change) {
        pending.add(new Object[]{view, change});
    }

    public synchronized void clear() {
        final List<Object[]> batch = pending;
        pending = new ArrayList<>();
        // An empty pass posts nothing.
        if (batch.isEmpty()) {
            return;
        }
        // The whole batch runs in one message, in the order the changes were applied.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object[] entry : batch) {
                    ViewRenderUtils.renderView((View) entry[0], (ChangeItem) entry[1], (ViewRenderCallback) null);
                }
            }
        });
    }
}
