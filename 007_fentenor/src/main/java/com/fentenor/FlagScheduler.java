/*
 * Fetches this client's flags with a POST carrying the app key and client id, and stores the
 * answer in FlagStore and ExperimentManager. schedule repeats that fetch on one daemon timer, with
 * a 15 second timeout and no listener. fetchFlags can also be called directly, with a listener
 * that learns the outcome. Callbacks run on the HTTP client's worker thread, not on the caller's.
 */
package com.fentenor;

import android.content.Context;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.adhocsdk.ExperimentFlags;
import com.fentenor.adhocsdk.OnAdHocReceivedData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签同步: fetches the flags of this client, on request and then at the interval that the SDK
 * config gives.
 */
public class FlagScheduler {

    /**
     * Shared by every schedule call and only touched under the class lock.
     */
    private static Timer timer;
    private static long intervalMillis;

    /**
     * A new interval replaces the running one; the same one keeps it.
     */
    public static synchronized void schedule(Context context, long millis) {
        // Example: scheduling 60000 twice leaves the first timer running, while 30000 after 60000
        // cancels it and starts a new one.
        if (timer != null && millis == intervalMillis) {
            return;
        }
        if (timer != null) {
            timer.cancel();
        }
        intervalMillis = millis;
        // A daemon timer thread does not keep the process alive on its own.
        timer = new Timer("adhoc-flags", true);
        // The first run waits one full interval and then repeats at that interval, each time on
        // the timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                fetchFlags(15000, null);
            }
        }, millis, millis);
    }

    /**
     * Keeps the flags and experiments of a good answer; the listener gets them, or empty flags on
     * a failure.
     */
    public static void fetchFlags(int timeoutMillis, final OnAdHocReceivedData listener) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("app_key", AdhocTracker.APPKEY);
            payload.put("client_id", AdhocTracker.getClientId());
        } catch (JSONException e) {
            SdkLogger.error(e);
        }
        HttpRequest request = HttpRequest.builder()
                .url("https://experiment.abtest.example/get_flags_async")
                .timeout(timeoutMillis)
                .body(payload.toString())
                .build();
        HttpClient.getInstance().executeAsync(request, new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                try {
                    JSONObject answer = new JSONObject(response.body().string());
                    // The stores are updated before the listener runs, so the listener sees the
                    // new flags; a missing "flags" becomes an empty object.
                    FlagStore.setFlags(answer.optJSONObject("flags"));
                    ExperimentManager.getInstance().setExperiments(answer.optJSONArray("experiments"));
                } catch (JSONException e) {
                    // A body that is not JSON is handled like a failed request, so the listener is
                    // still called once.
                    onFailed(request, response);
                    return;
                }
                if (listener != null) {
                    listener.onReceivedData(new ExperimentFlags(FlagStore.getFlags()));
                }
            }

            @Override
            public void onFailed(HttpRequest request, HttpResponse response) {
                // On failure the stored flags and experiments are left as they were.
                DebugLog.warn("Flags", "Get flags", HttpResponse.errorMessage(response));
                if (listener != null) {
                    listener.onReceivedData(new ExperimentFlags(null));
                }
            }
        });
    }
}
