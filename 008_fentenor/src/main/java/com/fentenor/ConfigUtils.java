/*
 * Triggers a config refresh when one is due and checks the running app version against the
 * server's minimum. Every uncertain case (no context, no minimum, an error) allows use.
 */
package com.fentenor;

import android.content.Context;
import android.text.TextUtils;

public class ConfigUtils {

	public static void refreshConfigIfNeeded() {

		if (ConfigManager.getInstance().shouldPull()) {

			// pull data from server.
			ConfigManager.getInstance().pullConfig();
		}
	}

	public static boolean isVersionAllowed(Context context) {
		if (context == null) {
			return true;
		}

		try {
			String ver = ConfigManager.getInstance().getConfig().lowestAppVersion;
			if (TextUtils.isEmpty(ver)) {
				return true;
			}

			if (ver.equals("null")) {
				return true;
			}

			String appVersion = CommonUtils.getAppVersionName(context);
			// A result of 0 or more allows the SDK; only a negative result blocks it.
			int compare = CommonUtils.compareVersion(appVersion, ver);
			AdhocLog.debug("ConfigUtils", "isCanUseSDK -------- compare = " + compare);
			if (compare >= 0) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable e) {
			AdhocLog.error(e);
		}

		return true;
	}
}
