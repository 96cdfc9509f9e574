/*
 * Holds three server-provided settings: two intervals in milliseconds and a minimum app version.
 * It moves them between a JSON response, SharedPreferences and a JSON string. fromJson converts
 * the server's seconds into milliseconds. loadFromPrefs and saveToPrefs use the same three
 * preference keys, so a saved config reloads identically at the next start.
 */
package com.fentenor;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {

	/**
	 * Milliseconds; 0 means unset, and ConfigManager.applyConfig ignores values of 0 or less.
	 */
	public long flagInterval;
	public long trackInterval;
	public String lowestAppVersion = "";

	public static ServerConfig loadFromPrefs() {
		ServerConfig config = new ServerConfig();

		config.flagInterval = PreferenceUtils.getLong("server_http_time_gap_time", 0L);
		config.trackInterval = PreferenceUtils.getLong("server_push_tracker_gap_time", 0L);
		config.lowestAppVersion = PreferenceUtils.getString("server_version_name", "");

		return config;
	}

	public static ServerConfig fromJson(JSONObject jsonObject) {
		ServerConfig config = new ServerConfig();

		// Seconds to milliseconds, for example 600 becomes 600000; a missing key gives 0.
		config.flagInterval = jsonObject.optLong("getflag_interval", 0) * 1000;
		config.trackInterval = jsonObject.optLong("track_interval", 0) * 1000;
		// A JSON null here can come out of optString as the text "null", which ConfigUtils treats
		// as no minimum.
		config.lowestAppVersion = jsonObject.optString("app_lowest_version", "");

		return config;
	}

	public boolean saveToPrefs() {
		SharedPreferences preferences = PreferenceUtils.getPreferences();
		if (preferences == null) {
			AdhocLog.info("Config_Tag", "saveConfigToCache -------- preferences is null.");
			return false;
		}

		AdhocLog.info("Config_Tag", "saveConfigToCache -------- before save cahe version_name = " 
				+ PreferenceUtils.getString("server_version_name"));

		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("server_http_time_gap_time", this.flagInterval);
		editor.putLong("server_push_tracker_gap_time", this.trackInterval);
		editor.putString("server_version_name", this.lowestAppVersion);

		// commit writes synchronously and reports success; ConfigManager ignores the returned
		// value.
		boolean result = editor.commit();

		AdhocLog.info("Config_Tag", "saveConfigToCache -------- result = " + result);
		AdhocLog.info("Config_Tag", "saveConfigToCache -------- after save cache version_name = " 
				+ PreferenceUtils.getString("server_version_name"));

		AdhocLog.info("Config_Tag", "saveConfigToCache -------- current memory name = " + this.lowestAppVersion);


		return result;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();

		try {
			// Writes the millisecond values under the server's key names, so feeding this string
			// to fromJson would multiply them by 1000 again.
			json.put("getflag_interval", this.flagInterval);
			json.put("track_interval", this.trackInterval);
			json.put("app_lowest_version", this.lowestAppVersion);
		} catch (JSONException e) {
			AdhocLog.error(e);
		}


		return json.toString();
	}
}
