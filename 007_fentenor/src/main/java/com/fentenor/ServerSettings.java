/*
 * Holds the two server-controlled settings and converts them: loadLocal reads them from
 * PrefsHelper, fromJson builds them from a server response, and saveToPrefs writes them back under
 * the keys loadLocal reads.
 */
package com.fentenor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端配置管理
 */
public class ServerSettings {

    // 标签同步间隔（毫秒）
    public long flagIntervalMillis;
    // 最低版本号
    public String lowestVersion = "";

    public static ServerSettings loadLocal() {
        ServerSettings settings = new ServerSettings();
        // In provider mode, a missing context makes getLong return 0 and getString return "", so
        // both fields fall back to their defaults.
        settings.flagIntervalMillis = PrefsHelper.getLong("server_http_time_gap_time", 0L);
        settings.lowestVersion = PrefsHelper.getString("server_version_name", "");
        return settings;
    }

    public static ServerSettings fromJson(JSONObject jsonObject) {
        ServerSettings settings = new ServerSettings();
        //获取标签同步间隔 秒,默认为0不获取
        settings.flagIntervalMillis = jsonObject.optLong("getflag_interval", 0) * 1000;
        //获取最低版本号
        settings.lowestVersion = jsonObject.optString("app_lowest_version", "");
        return settings;
    }

    /**
     * In provider mode both writes are handed to ThreadManager, so they may not be stored yet when
     * this returns; the result is true on every path.
     */
    public boolean saveToPrefs() {
        PrefsHelper.putLong("server_http_time_gap_time", flagIntervalMillis);
        PrefsHelper.putString("server_version_name", lowestVersion);
        return true;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // Writes the stored fields as they are, so getflag_interval here is in milliseconds; a
            // JSONException is only traced and the partly filled object is returned.
            json.put("getflag_interval", flagIntervalMillis);
            json.put("app_lowest_version", lowestVersion);
        } catch (JSONException e) {
            SdkLogger.trace(e);
        }
        return json.toString();
    }
}
