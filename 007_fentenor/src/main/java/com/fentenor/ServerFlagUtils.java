/*
 * Two checks built on ConfigManager's settings: refreshServerConfig pulls a new config only in the
 * app's main process and only when shouldPullConfig allows it, and isVersionSupported compares the
 * installed app version with the server's lowest allowed version.
 */
package com.fentenor;

import android.content.Context;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * 服务端配置/标签工具类
 */

public class ServerFlagUtils {

    public static void refreshServerConfig() {
        // A null context counts as not the main process, so nothing is pulled.
        boolean isMain = AdhocTracker.sAdhocContext != null
                && AppUtils.isMainProcess(AdhocTracker.sAdhocContext);
        if (!isMain) {
            SdkLogger.info("sub process get flag");
        } else if (ConfigManager.getInstance().shouldPullConfig()) {
            ConfigManager.getInstance().pullServerConfig();
        }
    }

    public static boolean isVersionSupported(Context context) {
        // Returns true for a null context, an empty or "null" minimum, or any exception; it
        // returns false only when compareVersion ranks the current version below the minimum.
        if (context == null) {
            return true;
        }
        try {
            String currVersion = AppUtils.getAppVersion(context);
            String mimimumVersion = ConfigManager.getInstance().getServerSettings().lowestVersion;
            if (TextUtils.isEmpty(mimimumVersion)) {
                return true;
            } else if (mimimumVersion.equals("null")) {
                // 服务器可能传“null”
                return true;
            } else if (AppUtils.compareVersion(currVersion, mimimumVersion) >= 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            SdkLogger.error(e);
            return true;
        }
    }
}
