/*
 * Records tracked events, stores them in local caches and uploads them in batches over HTTP. Each
 * event runs on the task executor: it is counted, built into a payload and stored, and then a
 * flush is attempted. Events without custom properties go as lines into one file; events with them
 * go into a JSON file keyed by the serialized merged property map. A flush needs connectivity, the
 * Wi-Fi setting met, the interval elapsed since the last full success or a tester device, and no
 * flush already running. It empties both caches and re-caches any batch that fails.
 */
package com.fentenor;

import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerUtils {

    /**
     * Time of the last flush in which every batch succeeded; it is loaded from preferences when
     * the class loads and persisted on each update.
     */
    private static long lastTrackTime = 0;
    /**
     * Minimum gap between flushes: 1,800,000 ms, which is 30 minutes.
     */
    private static long maxIntervalMillis = 1800000L;
    private static boolean onlyWifi = false;
    /**
     * Set while sendAll runs so that sendCacheAsync and sendRequestSync skip starting another
     * flush; it is volatile so other executor threads see the change.
     */
    private static volatile boolean sending = false;

    private static TrackerStats statsRecorder = new TrackerStats();

    // 上次发送的时间
    static {
        lastTrackTime = Preferences.getLongOrDefault("push_tracker_last_time", 0L);
        onlyWifi = Preferences.getBoolean("push_tracker_only_wifi");

        Logger.debug("TrackerUtils", "MAX_TIME_MILLSECONDS = " + maxIntervalMillis);
        Logger.debug("TrackerUtils", "LAST_TIME_MILLS = " + lastTrackTime);
        Logger.debug("TrackerUtils", "mIsOnlyWifiSend = " + onlyWifi);
    }

    public static void setOnlyWifi(boolean onlyWifi) {
        TrackerUtils.onlyWifi = onlyWifi;
        Preferences.putBoolean("push_tracker_only_wifi", onlyWifi);
    }

    /**
     * Passes null experiments, so trackSync falls back to the experiments held by
     * ExperimentManager.
     */
    public static void track(String key, Number value, Map<String, String> customProperties) {
        trackAsync(key, value, customProperties, null);
    }

    public static void trackAsync(final String key, final Number value, final Map<String, String> customProperties, final JSONArray experiments) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger.logInfoLong("TrackerUtils", "run -------- start");
                // The event is counted and its value reported before it is cached, so these
                // figures are recorded even if building or saving the payload fails.
                statsRecorder.recordEvent(key, value);
                try {
                    TrackerStats.reportValue(key, value.doubleValue());
                } catch (JSONException e) {
                    Logger.logThrowable(e);
                }
                trackSync(key, value, customProperties, experiments);
                Logger.logInfoLong("TrackerUtils", "run -------- end");
            }
        });
    }

    /**
     * Each event is saved to a cache before any upload is tried, so it is kept when the flush is
     * skipped or fails; every Throwable is logged here instead of reaching the executor.
     */
    private static void trackSync(String key, Number value, Map<String, String> customProperties, JSONArray experiments) {
        try {
            JSONArray remoteExperiments;
            if (experiments == null) {
                remoteExperiments = ExperimentManager.getInstance().getExperiments();
            } else {
                remoteExperiments = experiments;
            }
            Logger.logInfoLong("TrackerUtils", "trackSync -------- experiments = " + remoteExperiments);
            JSONObject body = PayloadBuilder.getInstance(AdhocTracker.sAdhocContext).buildTrackData(key, value, remoteExperiments);
            saveObject(body, customProperties);
            sendRequestSync();
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }
    }

    public static boolean sendRequest(JSONObject requestBody) {
        Logger.debug("TrackerUtils", "send -------- request body = " + requestBody);
        JSONArray stats = requestBody.optJSONArray("stats");
        // A body with no stats is not sent, and the caller counts it as a failure.
        if (stats == null || stats.length() == 0) {
            return false;
        }
        try {
            HttpRequest request = HttpRequest.create().setUrl("https://tracker.example/tracker").setBody(requestBody.toString());
            Logger.logInfoLong("TrackerUtils", "send -------- url = " + request.getUrl());
            HttpResponse response = HttpClient.getInstance().execute(request);
            if (response == null) {
                return false;
            }
            ResponseBody responseBody = response.getBody();
            // Only a successful response returns true; a null response, an error status or any
            // thrown error returns false, and sendBatches then re-caches the batch.
            if (response.isSuccessful()) {
                String result = responseBody.getText();
                Logger.logInfoLong("TrackerUtils", "send -------- success response result = " + result);
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            Logger.logInfoLong("TrackerUtils", "send -------- Throw error = " + e.getMessage());
            Logger.logThrowable(e);
        }
        return false;
    }

    /**
     * Each element goes through saveObject with the same properties; elements that are not JSON
     * objects come back as null and are skipped there.
     */
    public static void saveCache(JSONArray forCacheJsonArray, Map<String, String> customProperties) {
        if (forCacheJsonArray == null) {
            return;
        }
        int length = forCacheJsonArray.length();
        Logger.debug("TrackerUtils", "saveCache -------- length = " + forCacheJsonArray.length());
        for (int i = 0; i < length; i++) {
            saveObject(forCacheJsonArray.optJSONObject(i), customProperties);
        }
    }

    private static void saveObject(JSONObject body, Map<String, String> customProperties) {
        if (body == null) {
            return;
        }
        // A null or empty property map sends the event to the line cache, and any other map sends
        // it to the keyed JSON cache.
        if (customProperties == null || customProperties.size() == 0) {
            saveIncrementCache(body);
        } else {
            saveOtherCache(body, customProperties);
        }
    }

    private static void saveIncrementCache(JSONObject body) {
        // The trailing newline keeps one event per line, which readLines in sendIncrementCache
        // depends on.
        CacheStore.getInstance().appendLine(AdhocTracker.sAdhocContext, "increment_cache_file", body.toString() + "\n");
    }

    private static void saveOtherCache(JSONObject json, Map<String, String> customProperties) {
        if (json == null) {
            return;
        }
        // Common properties are merged in first, so the cache key is the full property set and
        // events with the same properties always land under the same key.
        customProperties = mergeCommonProperties(customProperties);
        String jsonCustomMapKey = ValueUtils.toJsonString(customProperties);
        // When the map serializes to an empty string, the event is dropped.
        if (TextUtils.isEmpty(jsonCustomMapKey)) {
            return;
        }
        // The whole keyed cache is read, the event is appended to the array for its key, and the
        // file is rewritten; for example, two events with the same merged properties end up in one
        // array under one key.
        JSONObject cachedData = CacheStore.getInstance().readJson("other_increment_cache_file");
        if (cachedData == null) {
            cachedData = new JSONObject();
        }
        JSONArray jsonArray = cachedData.optJSONArray(jsonCustomMapKey);
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        } else {
            cachedData.remove(jsonCustomMapKey);
        }
        jsonArray.put(json);
        try {
            cachedData.put(jsonCustomMapKey, jsonArray);
            CacheStore.getInstance().delete("other_increment_cache_file");
            CacheStore.getInstance().write("other_increment_cache_file", cachedData.toString());
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * Custom values override common ones of the same name because putAll runs second; when there
     * are no common properties, the caller's map is returned as it is.
     */
    private static Map<String, String> mergeCommonProperties(Map<String, String> customProperties) {
        Map<String, String> commonProperties = PayloadBuilder.getInstance(AdhocTracker.sAdhocContext).getCommonProperties();
        Map<String, String> merged;
        if (commonProperties != null) {
            merged = new HashMap<>(commonProperties);
            merged.putAll(customProperties);
        } else {
            merged = customProperties;
        }
        return merged;
    }

    public static void sendCacheAsync() {
        // No task is queued while a flush is running, and sendRequestSync checks again on the
        // executor.
        if (sending) {
        } else {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    sendRequestSync();
                }
            });
        }
    }

    public static void sendRequestSync() {
        // Nothing is read while offline, so the caches stay on disk for a later call.
        if (!NetworkUtils.isNetworkConnected(AdhocTracker.sAdhocContext)) {
            return;
        }
        boolean isCanPush = isNetworkAllowed() && isTimeToPush();
        Logger.logInfoLong("TrackerUtils", "sendRequestSync -------- isCanPush = " + isCanPush + "mSending = " + sending);
        if (!isCanPush || sending) {
        } else {
            sendAll();
        }
    }

    static boolean isTimeToPush() {
        // For example, a last success at 1,000,000 ms and a current time of 2,900,000 ms give
        // 1,900,000, which is at least 1,800,000, so it is time to push; with no stored time the
        // start value 0 lets the first check pass.
        long times = System.currentTimeMillis() - lastTrackTime;
        Logger.debug("TrackerUtils", "cha = " + times + "///TrackIntervalTime = " + maxIntervalMillis);
        return times >= maxIntervalMillis || AdhocTracker.isTesterDevices;
    }

    static boolean isNetworkAllowed() {
        // With the Wi-Fi-only setting off, any connection is allowed; otherwise Wi-Fi must be
        // available.
        if (!onlyWifi) {
            return true;
        }
        return NetworkUtils.isWifiAvailable(AdhocTracker.sAdhocContext);
    }

    private static void updateLastTime() {
        lastTrackTime = System.currentTimeMillis();
        Preferences.putLong("push_tracker_last_time", lastTrackTime);
    }

    private static void saveFailedData(JSONObject requestBody, Map<String, String> customProperties) {
        JSONArray stats = requestBody.optJSONArray("stats");
        saveCache(stats, customProperties);
        Logger.debug("TrackerUtils", "saveFailedTrackerData = " + requestBody);
    }

    private static void sendAll() {
        try {
            // The flag is cleared in finally so that an exception inside a send cannot leave later
            // flushes blocked.
            sending = true;
            boolean incResult = sendIncrementCache();
            boolean otherResult = sendOtherCache();
            // The last time moves only when both caches were sent in full, so after a failure the
            // next call can retry without waiting out the interval.
            if (incResult && otherResult) {
                updateLastTime();
            }
        } finally {
            sending = false;
        }
    }

    private static boolean sendIncrementCache() {
        String filename = "increment_cache_file";
        ArrayList<String> trackers = CacheStore.getInstance().readLines(AdhocTracker.sAdhocContext, filename);
        // The file is deleted right after reading and before sending; events cached in the
        // meantime go to a new file, and saveFailedData writes failed batches back.
        CacheStore.getInstance().delete(filename);
        // The lines are aggregated and reported through TrackerStats, and then the raw lines are
        // sent in batches.
        segmentTrackerData(trackers, null);
        return sendBatches(trackers, null);
    }

    private static boolean sendOtherCache() {
        JSONObject cachedData = CacheStore.getInstance().readJson("other_increment_cache_file");
        // A missing keyed cache means there is nothing to send, and that counts as success.
        if (cachedData == null) {
            return true;
        }
        Logger.debug("TrackerUtils", "sendOtherData -------- other_cache = " + cachedData);
        boolean success = true;
        CacheStore.getInstance().delete("other_increment_cache_file");
        Iterator keys = cachedData.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Logger.debug("TrackerUtils", "getOtherData -------- custom key = " + key);
            // Each key is a serialized property map, and parseMap turns it back into the map sent
            // with that group's batches.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Map<String, String> customProperties = parseMap(key);
            JSONArray jsonArray = cachedData.optJSONArray(key);
            Logger.debug("TrackerUtils", "getOtherData -------- tracker = " + jsonArray);
            List<String> dataList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                dataList.add(jsonObject.toString());
            }
            boolean result = sendBatches(dataList, customProperties);
            // One failing group makes the result false, but the remaining groups are still sent.
            if (!result) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Reverses the key serialization done in saveOtherCache, with the LinkedHashMap keeping the
     * JSON's key order; a malformed string gives an empty map, because parsing fails before any
     * entry is added.
     */
    private static Map<String, String> parseMap(String customInfoString) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(customInfoString);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                map.put(key, jsonObject.optString(key));
            }

        } catch (JSONException e) {
            Logger.logThrowable(e);
        }
        return map;
    }

    private static boolean sendBatches(List<String> dataList, Map<String, String> customProperties) {
        int listSize = dataList.size();
        // An empty list counts as success, and no request is made.
        if (listSize == 0) {
            return true;
        }
        boolean success = true;

        // 最多只能发送100条
        int count = listSize / 100;
        // The batch count is the list size divided by 100, rounded up; for example, 250 items give
        // 3 batches covering [0,100), [100,200) and [200,250), with the last batch ending at the
        // list size.
        if (listSize % 100 > 0) {
            count += 1;
        }
        Logger.debug("TrackerUtils", "count = " + count);
        for (int i = 0; i < count; i++) {
            List<String> list = new ArrayList<>();
            int startIndex = i * 100;
            int endIndex = i == count - 1 ? dataList.size() : (i + 1) * 100;
            list.addAll(dataList.subList(startIndex, endIndex));
            Logger.debug("TrackerUtils", "start = " + startIndex + "///end = " + endIndex + "list length = " + list.size());

            JSONObject requestBody = PayloadBuilder.getInstance(AdhocTracker.sAdhocContext).buildRequestBody(list, customProperties);
            // A null body is skipped without marking failure; a failed send re-caches that batch's
            // stats under the same properties.
            if (requestBody != null) {
                boolean result = sendRequest(requestBody);
                if (!result) {
                    success = false;
                    saveFailedData(requestBody, customProperties);
                }
            }
        }
        return success;
    }

    private static boolean segmentTrackerData(List<String> dataList, Map<String, String> customProperties) {
        // StatsItem equality groups the entries by key and experiment id, so each map value holds
        // the merged figures for one pair.
        Map<StatsItem, StatsItem> map = new HashMap<>();
        aggregateStats(dataList, map);

        Logger.logInfoLong("TrackerUtils", "segmentationTrackerData -------- size = " + dataList.size() + "map size = " + map.size());
        JSONObject requestBody = PayloadBuilder.getInstance(AdhocTracker.sAdhocContext).buildAggregatedBody(map, customProperties);
        Logger.logInfoLong("TrackerUtils", "segmentationTrackerData -------- " + (requestBody == null));
        if (requestBody == null) {
            return true;
        }
        return true;
    }

    private static void aggregateStats(List<String> dataList, Map<StatsItem, StatsItem> map) {
        Iterator<String> iterator = dataList.iterator();
        try {
            TrackerStats.reportSize(dataList.size());
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }
        // Empty lines are skipped, and lines that fail to parse are logged and skipped, so one bad
        // entry does not stop the rest.
        while (iterator.hasNext()) {
            String item = iterator.next();
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            try {
                JSONObject jsonObject = new JSONObject(item);
                StatsItem newItem = StatsItem.fromJson(jsonObject);
                StatsItem oldItem = map.get(newItem);
                StatsItem merged = mergeStats(newItem, oldItem);
                if (merged == null) {
                    continue;
                }
                // Putting with an equal key replaces the value but keeps the first key object in
                // the map.
                map.put(newItem, merged);
            } catch (JSONException e) {
                Logger.logThrowable(e);
            }
        }

        try {
            TrackerStats.reportMap(map, dataList.size());
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }
    }

    /**
     * Merges into oldItem in place: values are added, while accumulated value and timestamp take
     * the larger of the two. For example, old (2, 5, 100) and new (3, 7, 90) give (5, 7, 100).
     * With no old item, the new one is returned unchanged.
     */
    private static StatsItem mergeStats(StatsItem newItem, StatsItem oldItem) {
        if (oldItem == null || newItem == null) {
            return newItem;
        }
        double value = oldItem.getValue() + newItem.getValue();
        double accValue = Math.max(newItem.getAccValue(), oldItem.getAccValue());
        long timestamp = Math.max(newItem.getTimestamp(), oldItem.getTimestamp());

        oldItem.setValue(value);
        oldItem.setAccValue(accValue);
        oldItem.setTimestamp(timestamp);
        return oldItem;
    }
}
