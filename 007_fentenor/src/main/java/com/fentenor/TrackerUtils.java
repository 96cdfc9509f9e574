/*
 * Records analytics events and uploads them in batches. trackEvent asks eventFilter how to treat
 * an event name, builds event JSON through ParamManager, and saveEvents writes each event either
 * as a line in the per-process "increment_cache_file" or, when custom tags are given, into the
 * per-process "other_increment_cache_file" JSON map keyed by the merged tag set. trySendSync then
 * decides from the network, the interval, the cache size and flags whether to upload now. An
 * upload reads both caches, groups events by clientId, posts at most 100 per request and saves
 * failed batches back. Writes to the caches and reads of the tagged file are synchronized on
 * TrackerUtils.class.
 */
package com.fentenor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点上传工具
 */
public class TrackerUtils {

    // 强制上传标志
    public static boolean forceUpload = false;
    // 上次上传时间
    private static long lastSendTime = System.currentTimeMillis();
    // 首次发送标志
    private static boolean firstRun = true;
    // 上传时间间隔
    private static long sendIntervalMillis = 15 * 60 * 1000L;
    // wifi限制
    private static boolean networkRestricted = false;
    //过滤器
    private static EventCounter eventFilter = new EventCounter();

    public static void setNetworkRestricted(boolean networkRestricted) {
        TrackerUtils.networkRestricted = networkRestricted;
    }

    /**
     * 是否立即发送，为true时将上传时间间隔置为0
     */
    public static void setSendImmediately(boolean immediately) {
        // Passing true sets the interval to 0, so cha >= sendIntervalMillis always holds and every
        // allowed trySendSync sends, and resetLastSendTime no longer moves lastSendTime; passing
        // false leaves the current interval as it is.
        if (immediately) {
            sendIntervalMillis = 0L;
        }
    }


    /**
     * Returns at once and does the work in a ThreadManager task. If eventFilter.resolve throws,
     * resolve stays -1 and storeEvent still runs; no branch there matches -1, so nothing is saved,
     * but a send is still attempted.
     */
    public static void trackEvent(final String eventName, final Number valuesInteger,
                                  final Map<String, String> subUser, final String tagFormat) {
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                int resolve = -1;
                try {
                    SdkLogger.debug("TrackerUtils","run -------- start");
                    resolve = eventFilter.resolve(eventName);
                    if(resolve == -1){
                        return;
                    }
                }catch (Throwable t){
                    SdkLogger.error(t);
                }
                storeEvent(eventName, valuesInteger, subUser, tagFormat,resolve);
                SdkLogger.debug("TrackerUtils","run -------- end");
            }
        });
    }

    /**
     * 根据resolve生成打点数据并持久化，随后尝试上传
     * @param eventName 事件ID
     * @param valuesInteger 事件计数
     * @param subUser 自定义标签
     * @param tagFormat 标签配置文件ID
     * @param resolve 过滤器结果
     */
    public static void storeEvent(final String eventName, final Number valuesInteger, final Map<String, String> subUser, final String tagFormat,int resolve) {
        try {
            JSONArray events = null;
            // Only resolve codes 0, 1 and 2 build events; with 1 and an empty tagFormat, or with
            // any other code, events stays null, saveEvents returns at once and trySendSync still
            // runs.
            if(resolve == 1){
                if (!TextUtils.isEmpty(tagFormat)) {
                    events = ParamManager.get(AdhocTracker.sAdhocContext).buildEvents(eventName, valuesInteger, tagFormat);
                }
            }else if(resolve == 2){
                events = ParamManager.get(AdhocTracker.sAdhocContext).buildEvents(eventName, valuesInteger, EventRegistry.getInstance().getDefaultTags());
            }else if(resolve == 0){
                //其他的标签一起进行上传
                JSONArray otherTags = collectPendingEvents(eventName);
                // For code 0 the event is built with every enabled config that applies to this
                // name, as selected by collectPendingEvents.
                events = ParamManager.get(AdhocTracker.sAdhocContext).buildEvents(eventName, valuesInteger, otherTags);
            }
            //持久化
            saveEvents(events, subUser, AdhocTracker.getClientId());
            //尝试上传
            trySendSync();
        } catch (Throwable e) {
            SdkLogger.error(e);
        }
    }

    /**
     * Includes each enabled config that has no tags, and each tagged one only when
     * matchesTag(name) holds. An exception ends the loop, and the configs gathered so far are
     * still returned.
     */
    public static JSONArray collectPendingEvents(String name) {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, EventConfig> entry : EventRegistry.getInstance().getEvents().entrySet()) {
                EventConfig config = entry.getValue();
                if (!config.isEnabled()) {
                    continue;
                }
                if(config.getTags() == null || config.getTags().length() == 0 ){
                    array.put(config.toJson());
                    continue;
                }
                if (!config.matchesTag(name)) {
                    continue;
                }
                array.put(config.toJson());
            }
        }catch (Throwable e) {
            SdkLogger.error(e);
        }
        return array;
    }

    public static boolean uploadStats(JSONObject postObj) {
        // Returns false without sending when "stats" is missing or empty.
        JSONArray stats = postObj.optJSONArray("stats");
        if (stats == null || stats.length() == 0) {
            return false;
        }

        try {
            JSONObject summary = postObj.optJSONObject("summary");
            if (summary != null) {
                // The summary is stamped with the time of this send attempt, changing postObj
                // itself.
                summary.put("_timestamp", AppUtils.getTimestamp());
            }
        } catch (Throwable e) {
            SdkLogger.error(e);
        }

        try {
            HttpRequest request = HttpRequest.builder()
                    .url("https://tracker.appadhoc.com/tracker")
                    .encoding("gzip")
                    .body(postObj.toString())
                    .build();
            HttpResponse response = HttpClient.getInstance().execute(request);
            if (response == null) {
                return false;
            }
            ResponseBody body = response.body();
            // Success requires a non-null, successful response; the body is read only for the
            // debug log, and a failed status returns false without reading it.
            if (response.isSuccessful()) {
                String result = body.string();
                SdkLogger.debug("TrackerUtils","send -------- success response result = " + result);
                return true;
            }
        } catch (Throwable e) {
            SdkLogger.debug("TrackerUtils","send -------- Throw error = " + e.getMessage());
            SdkLogger.error(e);
        }
        return false;
    }

    /**
     * The whole loop holds the TrackerUtils.class lock, so two concurrent saves do not interleave
     * their read-modify-write of the tagged file, and sendOtherCacheFile cannot read it
     * half-written.
     */
    public static void saveEvents(JSONArray events, Map<String, String> subUser, String clientId) {
        if (events == null) {
            return;
        }

        synchronized (TrackerUtils.class) {
            for (int i = 0, length = events.length(); i < length; i++) {
                JSONObject jsonObject = events.optJSONObject(i);
                saveEventByTags(jsonObject, subUser, clientId);
            }
        }
    }

    private static void saveEventByTags(JSONObject jsonObject, Map<String, String> subUser, String clientId) {
        if (jsonObject == null) {
            return;
        }
        // 如果没有自定义标签，则直接写入增量缓存
        if (subUser == null || subUser.size() == 0) {
            saveEventToCache(jsonObject, clientId);
        } else {
            saveEventToTaggedCache(jsonObject, subUser, clientId);
        }
    }

    /**
     * The event becomes one line of JSON with its clientId added; countLines in
     * countAllCachedItems counts these lines as events.
     */
    private static void saveEventToCache(JSONObject jsonObject, String clientId) {
        // 写入clientId
        try {
            jsonObject.put("clientId", clientId);
        } catch (Throwable e) {
            SdkLogger.error(e);
        }
        CacheStore.getInstance()
                .appendLine(AdhocTracker.sAdhocContext, "increment_cache_file" + getProcessTag(),
                        jsonObject.toString() + "\n");
    }

    /**
     * Rewrites the whole tagged file: it reads the map, adds the event to the array under this tag
     * key and writes the map back, relying on the lock taken in saveEvents. An empty key from
     * mapToKey drops the event. Later, sendOtherCacheFile parses each key back with parseTagMap as
     * a JSON object.
     */
    private static void saveEventToTaggedCache(JSONObject jsonObject, Map<String, String> subUser, String clientId) {
        if (jsonObject == null) {
            return;
        }
        // 写入clientId
        try {
            jsonObject.put("clientId", clientId);
        } catch (Throwable e) {
            SdkLogger.error(e);
        }
        LinkedHashMap<String, String> userTags = mergeWithCommonParams(subUser);
        String tagKey = AppUtils.mapToKey(userTags);
        if (TextUtils.isEmpty(tagKey)) {
            return;
        }
        JSONObject fileJson = CacheStore.getInstance()
                .readJson("other_increment_cache_file" + getProcessTag(), true);
        if (fileJson == null) {
            fileJson = new JSONObject();
        }
        JSONArray fileArr = fileJson.optJSONArray(tagKey);
        if (fileArr == null) {
            fileArr = new JSONArray();
        } else {
            fileJson.remove(tagKey);
        }
        fileArr.put(jsonObject);
        try {
            fileJson.put(tagKey, fileArr);
            CacheStore.getInstance()
                    .writeJson("other_increment_cache_file" + getProcessTag(), fileJson.toString());
        } catch (JSONException e) {
            SdkLogger.trace(e);
        }
    }


    /**
     * Common params go in first and otherUser is applied over them, so on a duplicate key the
     * caller's value wins; e.g. common {os:a} plus {os:b, u:1} gives {os:b, u:1}.
     */
    public static LinkedHashMap<String, String> mergeWithCommonParams(Map<String, String> otherUser) {
        LinkedHashMap<String, String> commonParams = null;
        commonParams = ParamManager.get(AdhocTracker.sAdhocContext).getCommonParams();
        LinkedHashMap<String, String> userTags;
        if (commonParams != null) {
            userTags = new LinkedHashMap<String, String>(commonParams);
        } else {
            userTags = new LinkedHashMap<String, String>();
        }
        userTags.putAll(otherUser);
        return userTags;
    }

    /**
     * Registers the OAID callback before loading, so the result is not missed. An empty OAID, or
     * OaidHelper's placeholder "unknown", only sets _oaid_limited to true. Cached offline files are uploaded afterwards whether or not the
     * OAID step failed.
     */
    public static void initOaid(final Context context) {
        //初始化OAID
        try {
            OaidHelper.getInstance().setCallback(new OaidHelper.OaidCallback() {
                @Override
                public void onOaidResult(@NonNull String oaid) {
                    try {
                        if (!TextUtils.isEmpty(oaid) && !"unknown".equals(oaid)) {
                            // The OAID fields are written only when ParamManager already holds a
                            // params object; otherwise the result is dropped.
                            if (ParamManager.get(context).getParams() != null) {
                                ParamManager.get(context).getParams().put("_oaid", oaid);
                                ParamManager.get(context).getParams().put("_oaid_limited", false);
                            }
                        } else {
                            if (ParamManager.get(context).getParams() != null) {
                                ParamManager.get(context).getParams().put("_oaid_limited", true);
                            }
                        }
                    } catch (Throwable e) {
                        SdkLogger.error(e);
                    }
                }
            });
            OaidHelper.getInstance().loadOaid(context);
        } catch (Throwable e) {
            SdkLogger.error(e);
        }
        //上传一次离线数据
        TrackerUtils.loadCacheFiles();
    }


    /**
     * Runs trySendSync in a ThreadManager task; trySendSync itself uploads on whatever thread
     * calls it.
     */
    public static void sendAsync() {
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                trySendSync();
            }
        });
    }


    /**
     * Checks connectivity first, then the Wi-Fi rule and the timing rules. firstRun is cleared
     * before the upload, so an upload that fails does not keep later calls on the first-run path.
     */
    public static void trySendSync() {
        if (!NetworkUtils.isAvailable(AdhocTracker.sAdhocContext)) {
            return;
        }
        boolean isCanPush = isNetworkAllowed() && shouldSendNow();
        SdkLogger.debug("TrackerUtils","sendRequestSync -------- isCanPush = " + isCanPush);
        if (!isCanPush) {
            return;
        }
        firstRun = false;
        onSendFinished();
    }


    /**
     * Each call counts both cache files. E.g. with the default 900000 ms interval, 10 minutes
     * after the last send and 7 cached events, the count alone makes this true.
     */
    static boolean shouldSendNow() {

        long cha = System.currentTimeMillis() - lastSendTime;
        int cachedCount = countAllCachedItems("increment_cache_file" + getProcessTag(),
                "other_increment_cache_file" + getProcessTag());

        SdkLogger.info("TrackerUtils","cha = " + cha + "///TrackIntervalTime = " + sendIntervalMillis);
        return firstRun || cha >= sendIntervalMillis || DebugLog.getEnabled() || forceUpload
                || cachedCount >= 7;
    }

    /**
     * The process name is appended to every cache file name, so each process keeps its own pair of
     * cache files.
     */
    public static String getProcessTag() {
        return AppUtils.getProcessName(AdhocTracker.sAdhocContext, android.os.Process.myPid());
    }

    /**
     * The total is the line count of the plain file plus the sizes of all arrays in the tagged
     * file.
     */
    public static int countAllCachedItems(String file1, String file2) {
        return CacheStore.getInstance().countLines(AdhocTracker.sAdhocContext, file1) + countCachedItems(file2);
    }

    /**
     * Skips empty keys and non-array values; a missing or unreadable file counts as 0.
     */
    private static int countCachedItems(String file) {
        JSONObject json = CacheStore.getInstance().readJson(file, false);
        if (json == null) {
            return 0;
        }
        int result = 0;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            JSONArray arr = json.optJSONArray(key);
            if (arr != null) {
                result += arr.length();
            }
        }
        return result;
    }

    static boolean isNetworkAllowed() {
        if (!networkRestricted) {
            return true;
        }
        // With the restriction on, only a Wi-Fi connection allows an upload.
        return NetworkUtils.isWifiConnected(AdhocTracker.sAdhocContext);
    }

    private static void resetLastSendTime() {
        // In debug mode, or with a zero interval, lastSendTime stays put; shouldSendNow is true in
        // those cases anyway.
        if (!DebugLog.getEnabled() && sendIntervalMillis != 0L) {
            lastSendTime = System.currentTimeMillis();
        }
    }

    private static void saveFailedStats(JSONObject postObj, Map<String, String> subUser, String clientId) {
        // Only the "stats" array is saved back, through the same routing as new events: a null
        // subUser puts it in the plain file and tags put it in the tagged map.
        JSONArray oldEvents = postObj.optJSONArray("stats");
        saveEvents(oldEvents, subUser, clientId);
        SdkLogger.info("TrackerUtils","saveFailedTrackerData = " + postObj);
    }

    /**
     * Scans the app's files directory in a task and uploads every cache file whose name contains
     * the package name, which can include files of other process tags. The two prefixes do not
     * overlap, because "other_increment_cache_file" does not start with "increment_cache_file".
     */
    public static void loadCacheFiles() {
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    File packageFile = AdhocTracker.sAdhocContext.getFilesDir();
                    File[] packageFileItems = packageFile.listFiles();
                    for (File file : packageFileItems) {
                        if (file == null) {
                            continue;
                        }
                        if (!file.getName().contains(AdhocTracker.sAdhocContext.getPackageName())) {
                            continue;
                        }
                        if (file.getName().startsWith("increment_cache_file")) {
                            sendCacheFile(file.getName());
                        } else if (file.getName().startsWith("other_increment_cache_file")) {
                            sendOtherCacheFile(file.getName());
                        }
                    }
                } catch (Throwable e) {
                    SdkLogger.error(e);
                }
            }
        });
    }

    /**
     * Both caches are always sent, even when the first fails. lastSendTime moves only when both
     * report full success, so after any failure the interval check stays true and the next
     * trySendSync retries.
     */
    public static void resetTimerIfDrained() {
        try {
            // 两类缓存都上传成功后才重置上次上传时间
            boolean cacheSucceed = sendCacheFile("increment_cache_file" + getProcessTag());
            boolean otherSucceed = sendOtherCacheFile("other_increment_cache_file" + getProcessTag());
            if (cacheSucceed && otherSucceed && sendIntervalMillis != 0L) {
                TrackerUtils.resetLastSendTime();
            }
        } catch (Throwable e) {
            SdkLogger.error(e);
        }
    }

    public static void onSendFinished() {
        resetTimerIfDrained();
        // Cleared after every attempt, successful or not, so one forced upload triggers only one
        // send.
        forceUpload = false;
    }

    /**
     * Plain-file events have no custom tags, so their batches are built with a null tag map.
     */
    private static boolean sendCacheFile(String file) {
        List<String> events = CacheStore.getInstance().readLines(AdhocTracker.sAdhocContext, file);
        return sendEventList(events, null);
    }

    private static boolean sendOtherCacheFile(String file) {
        boolean allSucceed = true;
        JSONObject fileJson = null;
        synchronized (TrackerUtils.class) {
            // Read under the class lock so a concurrent saveEventToTaggedCache cannot leave it
            // half-written; a missing file means nothing to send and counts as success.
            fileJson = CacheStore.getInstance().readJson(file, true);
            if (fileJson == null) {
                return true;
            }
        }
        SdkLogger.info("TrackerUtils","sendOtherData --------- other_cache = " + fileJson);

        Iterator<String> keys = fileJson.keys();
        while (keys.hasNext()) {
            String tagKey = keys.next();
            SdkLogger.info("TrackerUtils","getOtherData -------- custom key = " + tagKey);
            if (TextUtils.isEmpty(tagKey)) {
                continue;
            }
            // Each tag key is sent on its own with the tag map parsed from it, and a failed key
            // does not stop the others.
            Map<String, String> tagMap = parseTagMap(tagKey);
            JSONArray tracker = fileJson.optJSONArray(tagKey);
            SdkLogger.info("TrackerUtils","getOtherData -------- tracker = " + tracker);
            List<String> events = new ArrayList<>();
            for (int i = 0, c = tracker.length(); i < c; i++) {
                events.add(tracker.optJSONObject(i).toString());
            }
            if (!sendEventList(events, tagMap)) {
                allSucceed = false;
            }
        }
        return allSucceed;
    }

    /**
     * A key that is not valid JSON is traced and yields an empty or partial map.
     */
    private static Map<String, String> parseTagMap(String tagKey) {
        Map<String, String> tagMap = new LinkedHashMap<String, String>();
        try {
            JSONObject json = new JSONObject(tagKey);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                tagMap.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            SdkLogger.trace(e);
        }
        return tagMap;
    }

    /**
     * An empty list counts as success. Events are grouped by clientId so each request carries a
     * single client id.
     */
    private static boolean sendEventList(List<String> events, Map<String, String> subUser) {
        if (events.size() == 0) {
            return true;
        }

        boolean allSucceed = true;

        HashMap<String, ArrayList> map = groupByClientId(events);
        for (Map.Entry<String, ArrayList> entry : map.entrySet()) {
            String clientId = entry.getKey();
            List<String> clientEvents = entry.getValue();

            int size = clientEvents.size();
            if (size == 0) {
                continue;
            }

            // Ceiling division: 250 events give (249/100)+1 = 3 batches covering [0,100),
            // [100,200) and [200,250); 100 events give 1 batch.
            int batches = ((size - 1) / 100) + 1;

            for (int i = 0; i < batches; i++) {
                List<String> transferArray = new ArrayList<String>();
                int end = i == batches - 1 ? clientEvents.size() : (i + 1) * 100;
                transferArray.addAll(clientEvents.subList(i * 100, end));

                JSONObject postObj = ParamManager.get(AdhocTracker.sAdhocContext).buildBatch(transferArray, subUser, clientId);
                // A null postObj from buildBatch is skipped and still counts as success; a failed
                // batch is written back to the cache and marks the whole send as failed.
                if (postObj != null && !uploadStats(postObj)) {
                    allSucceed = false;
                    saveFailedStats(postObj, subUser, clientId);
                }
            }
        }
        return allSucceed;
    }

    public static HashMap<String, ArrayList> groupByClientId(List<String> events) {
        HashMap<String, ArrayList> map = new HashMap<String, ArrayList>();
        if (events.size() == 0) {
            return map;
        }

        for (int i = 0, c = events.size(); i < c; i++) {
            try {
                JSONObject jsonObject = new JSONObject(events.get(i));
                // Lines that do not parse are logged and dropped, and events without a clientId
                // share a single group through optString's default.
                String clientId = jsonObject.optString("clientId");
                ArrayList list = map.get(clientId);
                if (list == null) {
                    list = new ArrayList<String>();
                    map.put(clientId, list);
                }
                list.add(events.get(i));
            } catch (Throwable e) {
                SdkLogger.error(e);
            }
        }
        return map;
    }

}
