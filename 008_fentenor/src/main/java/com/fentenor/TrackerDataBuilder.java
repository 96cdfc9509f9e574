package com.fentenor;

import android.content.Context;
import android.os.Build;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the tracked stats and the upload bodies: {app_key, client_id, summary, stats}, where the
 * summary holds the common params and the event properties.
 */
public class TrackerDataBuilder {

	private TrackerDataBuilder() {
	}

	/**
	 * The context is not used, and every call returns the same instance.
	 */
	public static TrackerDataBuilder getInstance(Context context) {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final TrackerDataBuilder INSTANCE = new TrackerDataBuilder();
	}

	public JSONArray buildStats(String name, Number value, JSONArray experiments) throws JSONException {
		JSONObject stat = new JSONObject();
		stat.put("key", name);
		stat.put("value", value);
		stat.put("timestamp", System.currentTimeMillis());
		// A null list becomes an empty array, so every stat carries the experiments key.
		stat.put("experiments", experiments == null ? new JSONArray() : experiments);
		// The single stat is wrapped in an array of length 1.
		return new JSONArray().put(stat);
	}

	/**
	 * The app's custom params over the device and app values.
	 */
	public Map<String, String> getCommonParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("os", "android");
		params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
		params.put("app_version", CommonUtils.getAppVersionName(AdhocTracker.sAdhocContext));
		params.put("sdk_version", AdhocTracker.getCurrentVersion());
		// Put last, so a custom param with a built-in key such as "os" replaces it.
		params.putAll(CustomParamsManager.getInstance(AdhocTracker.sAdhocContext).getCustomParams());
		return params;
	}

	/**
	 * Events cached without properties get the common params. Returns null when no line parses.
	 */
	public JSONObject buildRequestBody(List<String> batch, Map<String, String> properties, String clientId) {
		JSONArray stats = new JSONArray();
		// Lines that are not JSON objects are logged and left out. The others are still sent.
		for (String line : batch) {
			try {
				stats.put(new JSONObject(line));
			} catch (JSONException e) {
				AdhocLog.error(e);
			}
		}
		if (stats.length() == 0) {
			return null;
		}
		try {
			JSONObject body = new JSONObject();
			// JSONObject.put with a null value removes the key, so a null app key or clientId
			// leaves that key out.
			body.put("app_key", AdhocTracker.APPKEY);
			body.put("client_id", clientId);
			// Given properties replace the common params entirely. They are not merged.
			body.put("summary", new JSONObject(properties == null ? getCommonParams() : properties));
			body.put("stats", stats);
			return body;
		} catch (JSONException e) {
			AdhocLog.error(e);
			return null;
		}
	}
}
