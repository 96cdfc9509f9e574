/*
 * Fetches experiment flags from a remote endpoint, caches them in Preferences, and passes them to
 * ExperimentManager and an optional listener. There are two ways to reach the server. refreshFlags
 * runs a blocking fetch on one background thread, and pullFlags sends an asynchronous request with
 * a timeout. A successful response from either goes through handleResponse, which saves the
 * reshaped JSON, stamps the refresh time and notifies the listener on the main thread. The static
 * lastRefreshTime is loaded from Preferences when the class loads and is shared by these paths and
 * canGetNewFlag.
 */
package com.fentenor;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.adhocsdk.ExperimentFlags;
import com.fentenor.adhocsdk.OnAdHocReceivedData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlagFetcher {

    /**
     * A single-thread executor, so submitted refreshes run one after another on one background
     * thread.
     */
    private static ExecutorService executor;

    /**
     * Milliseconds of the latest request or successful response, persisted under
     * "get_flag_timestamp" and compared against in canGetNewFlag.
     */
    private static long lastRefreshTime;

    /**
     * Holds the pending refresh task so refreshFlags can tell whether one is still running.
     */
    private static Future refreshFuture;

    static {
        refreshFuture = null;
        executor = Executors.newSingleThreadExecutor();
        // Restores the value persisted by updateRefreshTime, so canGetNewFlag keeps working across
        // process restarts.
        lastRefreshTime = Preferences.getLong("get_flag_timestamp");
        Logger.logInfo("----mLastRefreshTime = " + lastRefreshTime);
    }

    public FlagFetcher() {
    }

    public static void refreshFlags() {
        // A call made while a refresh is still running is dropped, not queued.
        if(refreshFuture == null || refreshFuture.isDone()) {
            refreshFuture = executor.submit(new Runnable() {
                public void run() {
                    // Without a connection the task does nothing, leaving the cache and timestamp
                    // untouched.
                    if(NetworkUtils.isNetworkConnected(AdhocTracker.sAdhocContext)) {
                        HttpResponse response = FlagFetcher.fetchFlags();
                        // The listener is null, so the cache and ExperimentManager are updated but
                        // no callback fires.
                        FlagFetcher.handleResponse(HttpResponse.getBodyString(response), null);
                    }
                }
            });
        }

    }

    /**
     * Blocks the calling thread until the response arrives; it is called only from the executor
     * task in refreshFlags.
     */
    private static HttpResponse fetchFlags() {
        JSONObject getFlagsRequestPayload = PayloadBuilder.getInstance(AdhocTracker.sAdhocContext).build();
        HttpRequest httpRequest = HttpRequest.create().setBody(getFlagsRequestPayload.toString()).setUrl("https://experiment.abtest.example/get_flags_async");
        return HttpClient.getInstance().execute(httpRequest);
    }

    public static void pullFlags(int timeoutInMillis, OnAdHocReceivedData onAdHocReceivedData) {
        Logger.logInfo("pullFlagDataHasTimeout");
        // When offline, cached flags are delivered instead; if nothing is cached, the listener is
        // never called.
        if(!NetworkUtils.isNetworkConnected(AdhocTracker.sAdhocContext)) {
            JSONObject flags = getSavedFlags();
            if(flags != null) {
                notifyReceivedData(flags, onAdHocReceivedData);
            }

        } else {
            // The timestamp is set before the request is sent, so a request that later fails still
            // counts as a refresh in canGetNewFlag.
            updateRefreshTime();
            String requestPayload = PayloadBuilder.getInstance(AdhocTracker.sAdhocContext).build().toString();
            HttpRequest request = HttpRequest.create().setUrl("https://experiment.abtest.example/get_flags_async").setBody(requestPayload).setTimeout(timeoutInMillis);
            HttpCallback callback = createCallback(onAdHocReceivedData);
            HttpClient.getInstance().executeAsync(request, callback);
        }
    }

    private static HttpCallback createCallback(final OnAdHocReceivedData onAdHocReceivedData) {
        return new HttpCallback() {
            @Override
            public void onFailed(HttpRequest request, HttpResponse response) {
                // A failure is only logged; the listener is not called.
                String bodyString = HttpResponse.getBodyString(response);
                Logger.logErrorLong("FlagUtils", bodyString);
            }

            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                String responseJSONStr = response.getBody().getText();
                FlagFetcher.handleResponse(responseJSONStr, onAdHocReceivedData);
            }
        };
    }

    private static void handleResponse(String responseJSONStr, OnAdHocReceivedData onAdHocReceivedData) {
        // Empty bodies and unparsable JSON are logged and dropped without touching the cache,
        // timestamp or listener.
        if(TextUtils.isEmpty(responseJSONStr)) {
            Logger.logInfo("The http response body is null");
        } else {
            try {
                JSONObject requestResultJSON = new JSONObject(responseJSONStr);
                Logger.logInfoLong("FlagUtils", "The response from network = " + responseJSONStr);
                // Returns null when the response has no "flags" object, and in that case
                // applyFlags receives null.
                JSONObject flagsJSON = saveFlags(requestResultJSON);
                updateRefreshTime();
                ExperimentManager.getInstance().applyFlags(flagsJSON);
                AdhocTracker.track("Event-GET_EXPERIMENT_FLAGS", 1);
                // Clears the flag that canGetNewFlag sets, marking the pending request as
                // answered.
                Preferences.putBoolean("is_get_new_flag", false);
                // The listener receives the unmodified response, because saveFlags reshapes only a
                // copy.
                notifyReceivedData(requestResultJSON, onAdHocReceivedData);
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }

    }

    private static void notifyReceivedData(final JSONObject flagsJson, final OnAdHocReceivedData receivedData) {
        if(receivedData == null) {
            return;
        }
        // Posting to the main looper runs the listener on the UI thread whatever thread delivered
        // the response.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
                try {
                    ExperimentFlags flags = new ExperimentFlags(flagsJson);
                    flags.setFlagState("EXPERIMENT_OK");
                    receivedData.onReceivedData(flags);
                } catch (Throwable e) {
                    Logger.logThrowable(e);
                }

            }
        };
        handler.post(r);
    }

    /**
     * Works on a copy made through toString, so the caller's object is left unchanged. The
     * "__autoexperiment__" entry of "flags" is stored separately (as "{}" if absent) and then
     * removed. Each experiment's flag names are rewritten, so ["a","__autoexperiment__"] becomes
     * [{"a":false},{"__autoexperiment__":true}]. When "flags" is missing, nothing is written under
     * "adhoc_abtest_flags" and null is returned.
     */
    private static JSONObject saveFlags(JSONObject flagsJSON) throws JSONException {
        Logger.logErrorLong("FlagUtils", "saveSharePrefFlags -------- " + flagsJSON.toString());
        JSONObject resultJSON = new JSONObject(flagsJSON.toString());
        JSONObject abFlags = null;
        if(resultJSON != null) {
            abFlags = resultJSON.optJSONObject("flags");
            if(abFlags != null) {
                Preferences.putString("adhoc_abtest_flags_auto", abFlags.optString("__autoexperiment__", "{}"));
            }
        }

        if(abFlags == null) {
            return null;
        } else {
            abFlags.remove("__autoexperiment__");
            JSONArray experimentsJson = resultJSON.optJSONArray("experiments");

            // Each experiment's list of flag names becomes a list of {name: boolean} objects
            for(int i = 0; experimentsJson != null && i < experimentsJson.length(); ++i) {
                JSONObject curExperiment = experimentsJson.optJSONObject(i);
                JSONArray flags = curExperiment.optJSONArray("flags");
                JSONArray newFlags = new JSONArray();

                for(int j = 0; j < flags.length(); ++j) {
                    JSONObject curNewFlagObj = new JSONObject();
                    if("__autoexperiment__".equals(flags.getString(j))) {
                        curNewFlagObj.put("__autoexperiment__", true);
                    } else {
                        curNewFlagObj.put(flags.getString(j), false);
                    }

                    newFlags.put(curNewFlagObj);
                }

                curExperiment.put("flags", newFlags);
            }

            // The whole reshaped response is cached, which getSavedFlags later parses back.
            Preferences.putString("adhoc_abtest_flags", resultJSON.toString());
            return resultJSON;
        }
    }

    /**
     * Memory and Preferences are updated together, so the value survives a restart.
     */
    private static void updateRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
        Preferences.putLong("get_flag_timestamp", lastRefreshTime);
    }

    /**
     * Also true when the stored string is not valid JSON, since getSavedFlags returns null then.
     */
    public static boolean hasNoSavedFlags() {
        return getSavedFlags() == null;
    }

    static JSONObject getSavedFlags() {
        String flagsCacheStr = Preferences.getString("adhoc_abtest_flags");
        if(TextUtils.isEmpty(flagsCacheStr)) {
            return null;
        } else {
            try {
                return new JSONObject(flagsCacheStr);
            } catch (JSONException e) {
                Logger.logException(e);
                return null;
            }
        }
    }

    /**
     * Reads the auto-experiment object that saveFlags split out of "flags".
     */
    public static JSONObject getSavedAutoFlags() {
        String autoFlagJsonStr = Preferences.getString("adhoc_abtest_flags_auto");
        if(TextUtils.isEmpty(autoFlagJsonStr)) {
            return null;
        } else {
            try {
                return new JSONObject(autoFlagJsonStr);
            } catch (JSONException e) {
                Logger.logException(e);
                return null;
            }
        }
    }

    /**
     * The argument is in seconds and lastRefreshTime is in milliseconds. For example, timeInSec
     * 5000 gives 5,000,000 ms; against a lastRefreshTime of 4,900,000 the result is true and
     * "is_get_new_flag" is set until handleResponse clears it.
     */
    static boolean canGetNewFlag(long timeInSec) {
        long timeMills = timeInSec * 1000L;
        boolean isCanGetNewFlag = timeMills > lastRefreshTime;
        Logger.logInfoLong("FlagUtils", "isCanGetNewFlag = " + isCanGetNewFlag);
        Logger.logInfoLong("FlagUtils", "timeMills = " + timeMills);
        Logger.logInfoLong("FlagUtils", "mLastRefreshTime = " + lastRefreshTime);
        if(isCanGetNewFlag) {
            Preferences.putBoolean("is_get_new_flag", true);
        }

        return isCanGetNewFlag;
    }
}
