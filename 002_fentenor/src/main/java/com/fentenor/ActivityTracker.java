package com.fentenor;

import android.app.Activity;

public class ActivityTracker {

    public static void onActivityDestroy(Activity activity) {
        SessionTracker.getInstance().onDestroy();

    }

    public static void onActivityResume(Activity activity) {

        Logger.logInfoLong("CommonUtils", "onActivityResume -------- ");

        // Only the first resume after backgrounding does this work. Cached events are sent and
        // flags refreshed before the flag is cleared and onForeground runs.
        if (SessionState.isBackgrounded()) {

            TrackerUtils.sendCacheAsync();

            FlagProvider.getInstance().tryRefreshFlags();

            SessionState.setBackgrounded(false);

            SessionTracker.getInstance().onForeground();
        }

    }

    public static void onActivityStop(Activity activity) {

        Logger.logInfoLong("CommonUtils", "onActivityStop -------- ");

        // 应用不在前台时，视为已退到后台
        if (!DensityUtils.isAppOnForeground(activity)) {

            SessionState.markBackgrounded();
            SessionTracker.getInstance().onBackground();


        }

    }
}
