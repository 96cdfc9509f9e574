/*
 * Static hooks that drive session state from activity lifecycle callbacks. Creation and
 * destruction are forwarded to SessionTracker. A stop while the app is no longer in the foreground
 * marks the session backgrounded. The next resume then calls TrackerUtils.sendCacheAsync and
 * FlagProvider.tryRefreshFlags and reports the return to the foreground.
 */
package com.fentenor;

import android.app.Activity;

public class ActivityTracker {

    /**
     * The first activity of the process starts the session clock.
     */
    public static void onCreated(Activity activity) {
        SessionTracker.getInstance().onStart();
    }

    public static void onActivityDestroy(Activity activity) {
        SessionTracker.getInstance().onDestroy();

    }

    public static void onActivityResume(Activity activity) {

        Logger.logInfoLong("CommonUtils", "onActivityResume -------- ");

        // Only the first resume after a background stop does this work. Clearing the flag below
        // stops later resumes in the same foreground period from repeating the send and the
        // refresh.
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
        if (!ValueUtils.isAppOnForeground(activity)) {

            SessionState.markBackgrounded();
            SessionTracker.getInstance().onBackground();


        }

    }
}
