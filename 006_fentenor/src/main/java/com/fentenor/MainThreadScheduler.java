/*
 * Lazily created holder of a main-looper Handler used to queue or cancel work on the UI thread,
 * plus a check that defers data when an auto experiment arrives before DataCoordinator is ready.
 */
package com.fentenor;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class MainThreadScheduler {

    public static MainThreadScheduler instance;
    final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadScheduler getInstance() {
        if (instance == null) {
            instance = new MainThreadScheduler();
        }
        return instance;
    }

    public void refreshData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // optBoolean yields false when the key is missing; isAutoRefresh is only logged.
        boolean isHasAutoExp = jsonObject.optBoolean("adhoc_has_auto_experiment");
        boolean isAutoRefresh = RenderDataManager.getInstance().hasData();
        AdhocLog.debug("AdhocHandler", "refreshData -------- isHasAutoExp = " + isHasAutoExp);
        AdhocLog.debug("AdhocHandler", "refreshData -------- isAutoRefresh = " + isAutoRefresh);

        if (!DataCoordinator.getInstance().isReady() && isHasAutoExp) {
            RenderDataManager.getInstance().setDataPending(true);
            return;
        }
    }

    public boolean post(Runnable runnable) {
        AdhocLog.debug("runable", "add runable " + runnable.hashCode());
        // A zero delay queues the task behind work already pending on the main thread.
        return handler.postDelayed(runnable, 0);
    }

    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
