/*
 * Static hooks that pass activity lifecycle events on to ActivityTracker, AppStateTracker and
 * EventTracker; resume also handles the app's return from the background.
 */
package com.fentenor;

import android.app.Activity;

public class CommonUtils {

    public static void onActivityPause(Activity activity) {
        ActivityTracker.getInstance().onPause();
    }

    public static void onActivityResume(Activity activity) {
        SdkLogger.info("CommonUtils", "onActivityResume -------- ");
        // Runs only on the first resume after coming back to the foreground; clearing the flag
        // makes later resumes in the same session skip it.
        if (AppStateTracker.isBackToForeground()) {
            TrackerUtils.sendAsync();
            EventTracker.getInstance().onForeground();
            AppStateTracker.setBackToForeground(false);
        }
        ActivityTracker.getInstance().onResume(activity);
    }

    public static void onActivityStop(Activity activity, boolean isChangingConfigurations) {
        SdkLogger.info("CommonUtils", "onActivityStop -------- ");

        // Stops caused by a configuration change, such as rotation, are not reported as the app
        // stopping.
        if (!isChangingConfigurations) {
            AppStateTracker.onAppStop();
            ActivityTracker.getInstance().onStop(activity);
        }
    }

    /**
     * 是否为 com.tencent.connect.common.AssistActivity
     */
    public static boolean isAssistActivity(Activity activity) {
        // Null-safe exact class-name match, so subclasses of that activity return false.
        if (activity == null) {
            return false;
        }
        return activity.getClass().getName().equals("com.tencent.connect.common.AssistActivity");
    }
}
