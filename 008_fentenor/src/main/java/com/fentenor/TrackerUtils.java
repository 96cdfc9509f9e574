/*
 * Records tracked events, keeps them in two on-disk caches, and uploads them in batches when the
 * network, the Wi-Fi-only setting and the upload interval allow. track hands each event to a
 * background task. That task updates local stats and builds stat objects tagged with the current
 * experiments and client id. It appends them to a line-based cache (no custom properties) or to a
 * JSON cache keyed by the merged property map, then tries a send. A send reads and deletes both
 * caches, groups entries by client id, posts them in chunks of 100, and writes any failed chunk
 * back to a cache. The last upload time, Wi-Fi flag and interval are static state shared by all
 * callers.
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
	 * Checked by isIntervalElapsed as an override of the interval, and reset to false at the end
	 * of every flush.
	 */
	public static boolean isSending = false;

	/**
	 * Epoch milliseconds of the last fully successful upload, restored from preferences so the
	 * interval holds across restarts.
	 */
	private static long lastTrackTime = 0L;
	/**
	 * 1800 * 1000 ms = 30 minutes between uploads until the server's track_interval replaces it;
	 * forceTrackNow sets it to 0, after which every send is allowed.
	 */
	private static long trackIntervalMillis = 1800 * 1000;
	// true only send when in wifi
	private static boolean onlyWifiSend = false;

	private static StatsStore statsStore = new StatsStore();

	static {
		// Runs once when the class loads, before any send can check these values.
		lastTrackTime = PreferenceUtils.getLong("push_tracker_last_time", 0L);
		onlyWifiSend = PreferenceUtils.getBoolean("push_tracker_only_wifi");
		AdhocLog.debug("TrackerUtils", "MAX_TIME_MILLSECONDS = " + trackIntervalMillis);
		AdhocLog.debug("TrackerUtils", "LAST_TIME_MILLS = " + lastTrackTime);
		AdhocLog.debug("TrackerUtils", "mIsOnlyWifiSend = " + onlyWifiSend);
	}

	/**
	 * Persisted, so the choice holds after a restart.
	 */
	public static void setOnlyWifiSend(boolean only) {
		onlyWifiSend = only;
		PreferenceUtils.putBoolean("push_tracker_only_wifi", only);
	}

	/**
	 * Passing false leaves the interval unchanged; nothing here restores a nonzero interval once
	 * it is 0.
	 */
	public static void forceTrackNow(boolean force) {
		if (force) {
			trackIntervalMillis = 0;
		}
	}

	/** The server's upload interval; a forced (zero) interval stays as it is. */
	public static void setTrackInterval(long millis) {
		if (trackIntervalMillis != 0) {
			trackIntervalMillis = millis;
		}
	}

	/**
	 * Returns at once; recording, caching and sending all run on TaskExecutor.
	 */
	public static void track(String name, Number n, Map<String, String> properties) {

		trackInBackground(name, n, properties, null);
	}

	public static void trackInBackground(final String name,
			final Number n, final Map<String, String> properties, final JSONArray experiments) {
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				AdhocLog.info("TrackerUtils", "run -------- start");

				// Records the value in memory, then persists it as a double; a JSONException there
				// is logged and the event still goes on to the cache and send.
				statsStore.record(name, n);
				try {
					StatsStore.saveValue(name, n.doubleValue());
				} catch (JSONException e) {
					AdhocLog.error(e);
				}

				trackSync(name, n, properties, experiments);

				AdhocLog.info("TrackerUtils", "run -------- end");
			}
		});
	}

	private static void trackSync(String name, Number n, Map<String, String> properties, JSONArray experiments) {
		try {
			// The experiments argument is replaced by ExperimentManager's current list, so any
			// value passed in is not used.
			experiments = ExperimentManager.getInstance().getExperiments();
			AdhocLog.info("TrackerUtils", "trackSync -------- experiments = " + experiments);

			JSONArray sourceArray = TrackerDataBuilder.getInstance(AdhocTracker.sAdhocContext).buildStats(name, n, experiments);

			// Cached before sending, so the event stays on disk when the upload is not allowed
			// yet.
			saveToCache(sourceArray, properties, AdhocTracker.getClientId());

			sendRequestSync();
		} catch (Throwable e) {
			AdhocLog.error(e);
		}
	}

	/**
	 * Returns false without any network call when the body has no "stats" entries; true only for a
	 * non-null, successful response.
	 */
	public static boolean sendTrackerRequest(JSONObject body){
		AdhocLog.debug("TrackerUtils", "send -------- request body = " + body);

			JSONArray tracks = body.optJSONArray("stats");
			if (tracks == null || tracks.length() == 0) {
				return false;
			}

		try {
			String url = "https://tracker.analytics.example/tracker";
			HttpRequest request = HttpRequest.create()
					.url(url)
					.post(body.toString());
			AdhocLog.info("TrackerUtils", "send -------- url = " + request.getUrl());
			HttpResponse response = HttpManager.getInstance().execute(request);

			if (response == null) {
				return false;
			}
			HttpResponseBody responseBody = response.getBody();

			if (!response.isSuccessful()) {
				return false;
			}

			String result = responseBody.getContent();
			AdhocLog.info("TrackerUtils", "send -------- success response result = " + result);
			return true;

		} catch (Throwable e) {
			AdhocLog.info("TrackerUtils", "send -------- Throw error = " + e.getMessage());
			AdhocLog.error(e);
		}

		return false;
	}

	public static void saveToCache(JSONArray array, Map<String, String> properties, String clientId) {

		if (array == null) {
			return;
		}

		int length = array.length();

		AdhocLog.debug("TrackerUtils", "saveCache -------- length = " + array.length());
		for (int i = 0; i < length; i++) {

			// optJSONObject gives null for non-object entries, which cacheTrackerObject skips.
			JSONObject obj = array.optJSONObject(i);
			cacheTrackerObject(obj, properties, clientId);
		}
	}

	private static void cacheTrackerObject(JSONObject object,  Map<String, String> properties, String clientId) {

		if (object == null) {
			return;
		}

		// Events without custom properties go to the line file; all others are grouped by their
		// property set.
		if (properties == null || properties.size() == 0) {

			cacheDefault(object, clientId);
		} else {

			cacheOtherIncrement(object, properties, clientId);
		}
	}

	private static void cacheDefault(JSONObject object, String clientId) {
		try {
			object.put("clientId", clientId);
		} catch (Throwable e) {
			AdhocLog.error(e);
		}
		// Newline-terminated, so readLines in sendIncrementCache gets one stat object back per
		// line.
		CacheFileManager.getInstance().appendToFile(AdhocTracker.sAdhocContext, "increment_cache_file", object.toString() + "\n");
	}

	private static void cacheOtherIncrement(JSONObject object, Map<String, String> properties, String clientId) {

		if (object == null) {
			return;
		}
		try {
			object.put("clientId", clientId);
		} catch (Throwable e) {
			AdhocLog.error(e);
		}


		properties = mergeWithCommonParams(properties);

		// The merged property map, serialized to JSON, is the cache key, so events with identical
		// properties share one array; sendOtherCache parses the key back into parameters.
		String tag = CommonUtils.toJsonString(properties);
		if (TextUtils.isEmpty(tag)) {
			return;
		}

		JSONObject json = CacheFileManager.getInstance().readJson("other_increment_cache_file");
		if (json == null) {
			json = new JSONObject();
		}

		JSONArray otherData = json.optJSONArray(tag);
		if (otherData == null) {
			otherData = new JSONArray();
		} else {

			// Removed here and put back below with the new entry appended.
			json.remove(tag);
		}

		otherData.put(object);

		try {
			json.put(tag, otherData);
			// Delete then write replaces the whole file with the updated JSON.
			CacheFileManager.getInstance().deleteFile("other_increment_cache_file");
			CacheFileManager.getInstance().writeFile("other_increment_cache_file", json.toString());
		} catch (JSONException e) {
			AdhocLog.error(e);
		}
	}


	private static Map<String, String> mergeWithCommonParams(Map<String, String> properties) {

		Map<String, String> common = TrackerDataBuilder.getInstance(AdhocTracker.sAdhocContext).getCommonParams();
		if (common != null) {
			Map<String, String> copy = new HashMap<String, String>(common);
			// Caller properties override common parameters with the same key, and the caller's map
			// itself is not modified.
			copy.putAll(properties);
			properties = copy;
		}

		return properties;
	}


	public static void flushCacheAsync() {

			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					sendRequestSync();
				}
			});
	}

	public static void sendRequestSync() {

		// With no network, nothing is read or deleted, so both caches stay intact.
		if (!NetworkUtils.isNetworkAvailable(AdhocTracker.sAdhocContext)) {
			return;
		}

		// Both the Wi-Fi rule and the interval must pass.
		boolean isCanPush = isNetworkAllowed() && isIntervalElapsed();
		AdhocLog.info("TrackerUtils", "sendRequestSync -------- isCanPush = " + isCanPush);
		if (!isCanPush) {
			return;
		}

		flushAllCaches();
	}

	static boolean isIntervalElapsed() {
		long now = System.currentTimeMillis();
		long elapsed = now  - lastTrackTime;
		AdhocLog.debug("TrackerUtils", "cha = " + elapsed + "///TrackIntervalTime = " + trackIntervalMillis);

		// Example: with an interval of 1800000 and the last upload 20 minutes ago, elapsed is
		// 1200000, so this is false unless debug mode or isSending holds; an interval of 0 always
		// passes.
		return elapsed >= trackIntervalMillis ||
				DebugUtils.isDebugMode() || isSending;
	}

	static boolean isNetworkAllowed() {

		if (!onlyWifiSend) {
			return true;
		} else {
			return NetworkUtils.isWifiConnected(AdhocTracker.sAdhocContext);
		}
	}

	private static void saveLastTrackTime() {
		lastTrackTime = System.currentTimeMillis();
		PreferenceUtils.putLong("push_tracker_last_time", lastTrackTime);
	}

	private static void cacheFailedTrackerData(JSONObject body, Map<String, String> properties, String clientId) {

		JSONArray array = body.optJSONArray("stats");
		saveToCache(array, properties, clientId);
		AdhocLog.debug("TrackerUtils", "saveFailedTrackerData = " + body);
	}


	public static void flushAllCaches() {

		boolean isIncrementSuccess = sendIncrementCache();
		boolean isOtherSuccess = sendOtherCache();

		if (isIncrementSuccess && isOtherSuccess) {
			// Stamped only when both caches were sent in full, so a partial failure lets the next
			// trigger retry without waiting; with a forced interval of 0, no stamp is needed.
			if (trackIntervalMillis != 0) {
				saveLastTrackTime();
			}
		}

		// Reset whether or not the sends succeeded.
		isSending = false;
	}

	private static boolean sendIncrementCache() {

		ArrayList<String> incrementData = CacheFileManager.getInstance().readLines(AdhocTracker.sAdhocContext, "increment_cache_file");
		// Deleted right after reading, so a batch that fails to send survives only because
		// sendBatches re-caches it.
		CacheFileManager.getInstance().deleteFile("increment_cache_file");

		return sendBatches(incrementData, null);
	}


	private static boolean sendOtherCache() {
		boolean isAllSuccess = true;

		JSONObject otherCache = CacheFileManager.getInstance().readJson("other_increment_cache_file");
		if (otherCache == null) {
			return true;
		}

		AdhocLog.debug("TrackerUtils", "sendOtherData -------- other_cache = " + otherCache);

		// Same read-then-delete order as the line cache; failed groups are written back by
		// sendBatches.
		CacheFileManager.getInstance().deleteFile("other_increment_cache_file");

		Iterator<String> keys = otherCache.keys();
		while (keys.hasNext()) {


			String customParamsKey = keys.next();
			AdhocLog.debug("TrackerUtils", "getOtherData -------- custom key = " + customParamsKey);

			if (TextUtils.isEmpty(customParamsKey)) {
				continue;
			}

			// Turns the cache key back into the property map that goes into the request body.
			Map<String, String> params = parseParams(customParamsKey);

			JSONArray tracker = otherCache.optJSONArray(customParamsKey);

			AdhocLog.debug("TrackerUtils", "getOtherData -------- tracker = " + tracker);

			List<String> tracks = new ArrayList<String>();

			for (int i = 0; i < tracker.length(); i++) {
				JSONObject sub = tracker.optJSONObject(i);
				tracks.add(sub.toString());
			}

			boolean isSuccess = sendBatches(tracks, params);
			if (!isSuccess) {
				isAllSuccess = false;
			}
		}

		return isAllSuccess;
	}

	private static Map<String, String> parseParams(String paramsJson) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			JSONObject object = new JSONObject(paramsJson);
			Iterator<String> it = object.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = object.optString(key);

				params.put(key, value);
			}
		} catch (JSONException e) {
			AdhocLog.error(e);
		}

		return params;
	}


	// CHECKSTYLE:OFF
	private static boolean sendBatches(List<String> source, Map<String, String> properties) {

		// An empty cache counts as success, so it does not block the last-upload stamp.
		if (source.size() == 0) {
			return true;
		}

		boolean isAllSuccess = true;

		Map<String, ArrayList> itemsByClientId = groupByClientId(source);

		Iterator<Map.Entry<String, ArrayList>> iterator = itemsByClientId.entrySet().iterator();


		while (iterator.hasNext()) {
			Map.Entry<String, ArrayList> entry = iterator.next();
			String key = entry.getKey();
			ArrayList<String> value = entry.getValue();

			int length = value.size();
			if (length == 0) {
				continue;
			}

			// Ceiling division: 250 items give (249)/100+1 = 3 batches, covering indexes 0–99,
			// 100–199 and 200–249.
			int batches = (length - 1) / 100 + 1;

			int startIndex = 0;
			for (int i = 0; i < batches; i++) {


				startIndex = i * 100;
				List<String> batch = new ArrayList<String>();
				int endIndex;
				if (i == batches - 1) {
					endIndex = value.size();
				} else {

					endIndex = (i + 1) * 100;
				}
				batch.addAll(value.subList(startIndex, endIndex));

				// A null body skips the send and is treated as neither success nor failure.
				JSONObject body = TrackerDataBuilder.getInstance(AdhocTracker.sAdhocContext).buildRequestBody(batch, properties, key);

				if (body != null) {
					boolean isSuccess = sendTrackerRequest(body);

					if (!isSuccess) {
						// The failed batch's stats go back into a cache with the same properties
						// and client id, to be retried on a later send.
						cacheFailedTrackerData(body, properties, key);
						isAllSuccess = false;
					}
				}
			}



		}

		return isAllSuccess;
	}

	//CHECKSTYLE:ON

	public static HashMap<String, ArrayList> groupByClientId(List<String> data) {


		HashMap<String, ArrayList> itemsByClientId = new HashMap<String, ArrayList>();

		if (data.size() == 0) {
			return itemsByClientId;
		}

		int length = data.size();
		String clientId;
		for (int i = 0; i < length; i++) {
			try {
				// Lines that are not valid JSON are logged and dropped; entries without a clientId
				// are grouped under the empty string.
				JSONObject item = new JSONObject(data.get(i));
				clientId = item.optString("clientId");

				ArrayList<String> clientItems = itemsByClientId.get(clientId);
				if (clientItems == null) {
					clientItems = new ArrayList<String>();
					itemsByClientId.put(clientId, clientItems);
				}
				clientItems.add(data.get(i));

			} catch (Throwable e) {
				AdhocLog.error(e);
			}

		}

		return itemsByClientId;
	}
}
