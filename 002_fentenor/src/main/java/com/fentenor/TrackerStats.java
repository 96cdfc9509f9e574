/*
 * Builds JSON reports when measured values cross fixed thresholds, then posts them asynchronously
 * to a fixed endpoint. Each static report method fills a small data object. wrapPayload adds the
 * base object from PayloadBuilder plus a type code, a timestamp and the current call stack. send
 * attaches the app key and hands the body to HttpClient, whose outcome is only logged. Instances
 * also count events that arrive within 50 ms of the previous one and report once that count
 * reaches 10000.
 */
package com.fentenor;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerStats {

    private int eventCount = 0;
    private long lastEventTime = 0l;

    /**
     * Only map values are reported; the keys are ignored. length goes into "size" as given and is
     * not derived from the map. Nothing is sent when the map is null or empty, or when entryToJson
     * filters out every entry.
     */
    public static void reportMap(Map<StatsItem, StatsItem> statsMap, int length) throws Throwable {

        if (statsMap == null) {
            return;
        }

        if (statsMap.size() == 0) {
            return;
        }

        JSONArray array = new JSONArray();

        Iterator<Map.Entry<StatsItem, StatsItem>> iterator = statsMap.entrySet().iterator();

        while (iterator.hasNext()) {

            Map.Entry<StatsItem, StatsItem> entry = iterator.next();

            // For example, the values (Event-duration, 20000), (load, 500) and (parse, 15000)
            // produce a single object, for parse.
            JSONObject result = entryToJson(entry.getValue());

            if (result == null) {
                continue;
            }

            array.put(result);
        }

        if (array.length() == 0) {
            return;
        }

        JSONObject data = new JSONObject();

        try {
            data.put("size", length);
            data.put("data", array);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        JSONObject payload = wrapPayload(data, 1);

        Logger.logErrorLong("AdhocStack", "verify -------- type 1 = " + payload);

        send(payload);
    }

    /**
     * Returns null to drop an item: null items, the Event-duration key and values under 10000 are
     * skipped. The key must be non-null, because isEventDurationKey calls equals on it.
     */
    private static JSONObject entryToJson(StatsItem item) {

        if (item == null) {
            return null;
        }


        String key = item.getKey();
        double value = item.getValue();

        if (isEventDurationKey(key)) {
            return null;
        }

        // NaN is not below the threshold, so it reaches object.put, which throws JSONException for
        // NaN; the catch then drops the item.
        if (isBelowThreshold(value)) {
            return null;
        }

        JSONObject object = new JSONObject();

        try {
            object.put("key", key);
            object.put("value", value);
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }


        return object;
    }

    private static boolean isBelowThreshold(double value) {
        return value < 10000;
    }

    private static boolean isEventDurationKey(String key) {
        return key.equals("Event-duration");
    }

    /**
     * Sizes below 10000 are ignored; 9999 returns, while 10000 sends a type 5 payload.
     */
    public static void reportSize(int size) throws JSONException {

        if (size < 10000) {
            return;
        }

        JSONObject data = new JSONObject();

        data.put("size", size);

        Logger.logErrorLong("AdhocStack", "verify -------- type 5555 = " + size);

        JSONObject payload = wrapPayload(data, 5);

        Logger.logErrorLong("AdhocStack", "verify -------- type 1 = " + payload);

        send(payload);
    }

    /**
     * Values under 10000.0 return early. NaN compares false here, passes the check, and then makes
     * data.put throw JSONException out to the caller.
     */
    public static void reportValue(String key, double value) throws JSONException {

        if (value < 10000.0) {
            return;
        }

        JSONObject data = new JSONObject();

        data.put(key, value);

        JSONObject payload = wrapPayload(data, 2);

        send(payload);

        Logger.logErrorLong("AdhocStack", "verify -------- type 2 = " + payload);

    }

    /**
     * Only arrays with more than 50 elements are reported: 50 returns without sending, and 51
     * sends. The count also goes into the top-level payload as "length", beside the array inside
     * data.
     */
    public static void reportExperiments(JSONArray experiments) {

        if (experiments == null) {
            return;
        }

        int length = experiments.length();

        if (length <= 50) {
            return;
        }

        JSONObject data = new JSONObject();

        try {
            data.put("experiments", experiments);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        JSONObject payload = wrapPayload(data, 3);


        try {
            payload.put("length", length);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        Logger.logErrorLong("AdhocStack", "verify -------- type 3 = " + payload);
        send(payload);

    }

    /**
     * Each frame becomes "Class.method-line:N", where N is negative when the line is unknown or
     * the method is native. The Throwable is created here, so the first frames are this method and
     * its callers within this class.
     */
    public static JSONArray captureStackTrace() throws Throwable {

        Throwable throwable = new Throwable();

        StackTraceElement[] array = throwable.getStackTrace();

        JSONArray jsonArray = new JSONArray();

        if (array == null) {
            return jsonArray;
        }

        for (int i = 0; i < array.length; i++) {


            StringBuilder sb = new StringBuilder();
            sb.append(array[i].getClassName());
            sb.append(".");

            sb.append(array[i].getMethodName());
            sb.append("-line:");
            sb.append(array[i].getLineNumber());

            Logger.logErrorLong("AdhocStack", "getStackThrowable -------- " + sb.toString());

            jsonArray.put(sb.toString());

        }

        return jsonArray;


    }

    /**
     * If adding a field fails, the failure is logged and the partly filled payload is still
     * returned, so send receives an object either way.
     */
    private static JSONObject wrapPayload(JSONObject data, int typ) {


        PayloadBuilder builder = PayloadBuilder.getInstance(AdhocTracker.sAdhocContext);

        JSONObject payload = builder.build();

        try {
            payload.put("data", data);
            payload.put("typ", typ);
            payload.put("timestamp", System.currentTimeMillis());
            payload.put("stack", captureStackTrace());

        } catch (Throwable e) {

            Logger.logThrowable(e);
        }


        return payload;

    }

    /**
     * The app key is added last. A failed put is ignored and the request goes out without the key.
     * Both callbacks only log, so a failed report is not retried here.
     */
    private static void send(JSONObject payload) {

        try {
            payload.put("appkey", AdhocTracker.APPKEY);
        } catch (JSONException ignored) {
        }

        Logger.logErrorLong("AdhocStack", "send -------- " + payload.toString());

        HttpRequest request = HttpRequest.create()
                .setBody(payload.toString())
                .setUrl("https://experiment.tracker.example/android_track_throwable_log");


        HttpClient.getInstance().executeAsync(request, new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                Logger.logErrorLong("AdhocStack", "onSuccess -------- ");
            }

            @Override
            public void onFailed(HttpRequest request, HttpResponse response) {
                Logger.logErrorLong("AdhocStack", "onFailed -------- ");
            }
        });


    }


    private void incrementCount() {

        eventCount++;

    }

    /**
     * A call counts only when it comes less than 50 ms after the previous one. lastEventTime
     * starts at 0, so the first call never counts. For calls at t, t+30 and t+100, only the second
     * counts, because the third comes 70 ms after the second.
     */
    public void recordEvent(String key, Number value) {

        long now = System.currentTimeMillis();

        long deltaTime = now - lastEventTime;

        if (deltaTime < 50) {

            incrementCount();
        }

        lastEventTime = now;

        if (eventCount < 10000) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put(key, value);

            JSONObject payload = wrapPayload(data, 4);

            payload.put("count", eventCount);

            send(payload);

            Logger.logErrorLong("AdhocStack", "verify -------- type 4 = " + payload.toString());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        // Resetting also runs after a JSONException. The count restarts from zero, and with
        // lastEventTime back at 0 the next call is not counted.
        resetCounters();

    }

    private void resetCounters() {
        eventCount = 0;
        lastEventTime = 0;
    }

}
