/*
 * Holds the SDK's server-side settings in a single lazily created instance, which starts from the
 * settings and last pull time saved by an earlier run. pullServerConfig requests the config
 * asynchronously. On success, handleResponse parses the body into ServerSettings, saves it,
 * records the pull time, tracks an event and applies the flag interval through FlagScheduler.
 * shouldPullConfig limits pulls to one per day unless debug logging is on, so callers check it
 * before pulling.
 */
package com.fentenor;

import com.fentenor.adhocsdk.AdhocTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sdk配置管理
 */
public class ConfigManager {

    /**
     * Read from PrefsHelper when the instance is first built and replaced only when a pulled
     * response parses.
     */
    private ServerSettings serverSettings = ServerSettings.loadLocal();
    private long lastPullTime = PrefsHelper.getLong("config_last_pull_data_time", 0);

    private ConfigManager() {
    }

    /**
     * Holder idiom: INSTANCE is created on the first call, and class initialization makes that
     * creation thread-safe.
     */
    public static ConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void pullServerConfig() {

        // Without an app key the URL cannot be built, so no request is sent.
        if (AdhocTracker.APPKEY == null) {
            return;
        }

        String url = "https://cdn-api.appadhoc.com/apps/{app_id}/sdk_config";
        url = url.replace("{app_id}", AdhocTracker.APPKEY);

        HttpRequest request = HttpRequest.builder().url(url).build();
        HttpClient.getInstance().executeAsync(request, new HttpCallback() {

            @Override
            public void onFailed(HttpRequest request, HttpResponse response) {
                DebugLog.warn("Config","Get server data", HttpResponse.errorMessage(response));
            }

            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                if (response == null) {
                    DebugLog.warn("Config","Get server data", "The response is null.");
                    return;
                }
                try {
                    handleResponse(response);
                    DebugLog.debug("Config","Get server data", "Success");
                } catch (Throwable t) {
                    SdkLogger.error(t);
                }
            }
        });
    }

    /**
     * The pull time is saved only after the body parses, so a malformed response leaves
     * shouldPullConfig still true and the next check retries.
     */
    private void handleResponse(HttpResponse response) throws JSONException {
        String content = response.body().string();
        SdkLogger.info("Config_Tag","doAfterSuccess = " + content);
        JSONObject jsonOject = new JSONObject(content);
        serverSettings = ServerSettings.fromJson(jsonOject);
        serverSettings.saveToPrefs();
        saveLastPullTime();
        AdhocTracker.track("Event-GET_SDK_CONFIG", 1);
        applyServerSettings();
    }

    public void applyServerSettings() {
        // A zero interval, which fromJson gives when the server omits the field, schedules
        // nothing.
        if (serverSettings.flagIntervalMillis > 0) {
            FlagScheduler.schedule(AdhocTracker.sAdhocContext, serverSettings.flagIntervalMillis);
        }
    }

    private void saveLastPullTime() {
        lastPullTime = System.currentTimeMillis();
        PrefsHelper.putLong("config_last_pull_data_time", lastPullTime);
    }

    public boolean shouldPullConfig() {
        long cha = System.currentTimeMillis() - lastPullTime;
        SdkLogger.info("ConfigFile", "cha = " + cha + "ConfigIntervalTime = " + 86400000L);
        // Requires at least 86400000 ms (24 hours) since the last successful pull; with
        // lastPullTime 0 (never pulled) the difference is the whole current epoch time, so the
        // check passes.
        return System.currentTimeMillis() - lastPullTime >= 86400000L
                || DebugLog.getEnabled();
    }

    public ServerSettings getServerSettings() {
        return serverSettings;
    }

    static class InstanceHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

}
