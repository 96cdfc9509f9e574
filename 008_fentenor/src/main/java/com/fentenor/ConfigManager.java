/*
 * Keeps one process-wide copy of the server-side SDK settings. It starts from values stored in
 * preferences and replaces them when a fetch from the config endpoint succeeds. pullConfig queues
 * an asynchronous GET. On success the body is parsed into a ServerConfig, written back to
 * preferences, the pull time is stamped, and applyConfig pushes the intervals into the flag
 * scheduler and the tracker. shouldPull limits fetches to once a day unless debug mode is on.
 */
package com.fentenor;

import com.fentenor.adhocsdk.AdhocTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

	/**
	 * Replaced with a new object, not mutated, each time a response parses successfully.
	 */
	private ServerConfig config;

	/**
	 * Epoch milliseconds of the last successful parse; 0 means never, so shouldPull is true on the
	 * first run.
	 */
	private long lastPullTime = 0L;

	private ConfigManager() {

		this.config = ServerConfig.loadFromPrefs();
		lastPullTime = PreferenceUtils.getLong("config_last_pull_data_time", 0L);
	}

	public static ConfigManager getInstance() {
		// Holder idiom: the constructor and its preference reads run on the first getInstance
		// call, and JVM class initialization runs it only once.
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final ConfigManager INSTANCE = new ConfigManager();
	}

	
	public void pullConfig() {
		String url = "https://cdn-api.analytics.example/apps/{app_id}/sdk_config".replace("{app_id}", AdhocTracker.APPKEY);
		HttpRequest request = HttpRequest.create()
				.url(url)
				.get();
		HttpManager.getInstance().enqueue(request, new HttpCallback() {

			@Override
			public void onFailed(HttpRequest request, HttpResponse response) {

				DebugUtils.reportFailure("Config", "Get server data", HttpResponse.getErrorMessage(response));
			}

			@Override
			public void onSuccess(HttpRequest request, HttpResponse response) {

				if (response == null) {

					DebugUtils.reportFailure("Config", "Get server data", "The response is null.");
					return;
				}

				try {
					handleConfigResponse(response);
					DebugUtils.reportSuccess("Config", "Get server data", "Success");
				} catch (JSONException pe) {
					DebugUtils.reportFailure("Config", "Get server data", pe.toString());
				}
			}
		});
	}

	private void handleConfigResponse(HttpResponse response) throws JSONException {

		String result = response.getBody().getContent();
		AdhocLog.debug("Config_Tag", "doAfterSuccess = " + result);

		JSONObject json = new JSONObject(result);

		// A JSONException from parsing above skips this, so the previous config and pull time stay
		// in place.
		this.config = ServerConfig.fromJson(json);

		this.config.saveToPrefs();

		saveLastPullTime();

		// trace
		AdhocTracker.track("Event-GET_SDK_CONFIG", 1);

		applyConfig();
	}

	public void applyConfig() {

		// Values of 0 or less, such as a missing server key, leave the current interval untouched.
		if (this.config.flagInterval > 0) {
			FlagScheduler.setInterval(AdhocTracker.sAdhocContext, this.config.flagInterval);
		}

		if (this.config.trackInterval > 0) {
			TrackerUtils.setTrackInterval(this.config.trackInterval);
		}
	}

	private void saveLastPullTime() {
		lastPullTime = System.currentTimeMillis();
		PreferenceUtils.putLong("config_last_pull_data_time", lastPullTime);
	}

	public boolean shouldPull() {
		AdhocLog.debug("ConfigFile", "cha = " + (System.currentTimeMillis() - lastPullTime) + "ConfigIntervalTime = " + 86400000L);
		// 86400000 ms is 24 hours; for example, a pull at 10:00 allows the next one from 10:00 the
		// following day.
		return System.currentTimeMillis() - lastPullTime >= 86400000L ||
				DebugUtils.isDebugMode();
	}

	public ServerConfig getConfig() {
		return this.config;
	}
}
