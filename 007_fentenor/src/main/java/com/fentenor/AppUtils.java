package com.fentenor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用/进程工具类
 */
public class AppUtils {

    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        // A process that is not listed falls back to the package name and so counts as main.
        return context.getPackageName().equals(getProcessName(context, Process.myPid()));
    }

    /**
     * Falls back to the package name when the process is not listed.
     */
    public static String getProcessName(Context context, int pid) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid && info.processName != null) {
                        return info.processName;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including a missing ActivityManager, ends in the fallback below.
            SdkLogger.error(e);
        }
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Compares dotted versions part by part, a missing part counting as 0: "1.2" < "1.10" = "1.10.0".
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // A part that is not a number, or an empty one as in "1..2", throws
            // NumberFormatException.
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (v1 != v2) {
                return v1 < v2 ? -1 : 1;
            }
        }
        return 0;
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The JSON text of the map, so the key can be parsed back into the tags.
     */
    public static String mapToKey(LinkedHashMap<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        // LinkedHashMap keeps insertion order, so equal maps built in a different order give
        // different keys.
        return new JSONObject(map).toString();
    }
}
