/*
 * Sets up the SDK and is its entry point. init stores the application context and app key in
 * static fields and starts PrefsHelper. It then hooks activity resume, pause and stop, calls
 * ConfigManager.applyServerSettings, refreshes the server config and starts the OAID work. track,
 * getClientId and asyncGetFlag depend on that state, so init has to come first; until then track
 * does nothing.
 */
package com.fentenor.adhocsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fentenor.CommonUtils;
import com.fentenor.ConfigManager;
import com.fentenor.FlagScheduler;
import com.fentenor.PrefsHelper;
import com.fentenor.PrefsStore;
import com.fentenor.ServerFlagUtils;
import com.fentenor.TrackerUtils;

import java.util.UUID;

/**
 * The SDK's facade: app key, app context, event tracking, client id and flags. init is the SDK's
 * start: the app calls it once from Application.onCreate.
 */
public class AdhocTracker {

    /**
     * Both fields stay null until init and are read across the SDK, for example by
     * ParamManager.getCommonParams and buildBatch.
     */
    public static Context sAdhocContext;
    public static String APPKEY;

    /**
     * Preferences go through the provider, so every process of the app shares them.
     */
    public static void init(Application application, String appKey) {
        sAdhocContext = application;
        APPKEY = appKey;
        PrefsHelper.init(application, true);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Activities for which CommonUtils.isAssistActivity is true are left out of
                // resume, pause and stop alike, so the three calls stay paired for every other
                // activity.
                if (!CommonUtils.isAssistActivity(activity)) {
                    CommonUtils.onActivityResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (!CommonUtils.isAssistActivity(activity)) {
                    CommonUtils.onActivityPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!CommonUtils.isAssistActivity(activity)) {
                    // The changing-configurations flag lets the stop handler tell a recreate from
                    // a real leave; CommonUtilsTest expects a recreate not to count as going to
                    // the background.
                    CommonUtils.onActivityStop(activity, activity.isChangingConfigurations());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        ConfigManager.getInstance().applyServerSettings();
        ServerFlagUtils.refreshServerConfig();
        TrackerUtils.initOaid(application);
    }

    /**
     * Dropped while the app version is below the server's lowest version.
     */
    public static void track(String name, Number value) {
        // The null check makes calls before init do nothing. ConfigManagerTest shows that the
        // version gate compares by numbers: with the app at 1.2.0, a lowest version of 1.10 drops
        // the event.
        if (sAdhocContext == null || !ServerFlagUtils.isVersionSupported(sAdhocContext)) {
            return;
        }
        TrackerUtils.trackEvent(name, value, null, null);
    }

    /**
     * The first call of a new install makes the id.
     */
    public static String getClientId() {
        String clientId = PrefsHelper.getClientId();
        if (TextUtils.isEmpty(clientId)) {
            // The id returned by updateClientId is kept. PrefsHelperTest shows that it returns the
            // id passed in, and that changing to a different id clears the stored flags.
            clientId = PrefsStore.updateClientId(UUID.randomUUID().toString());
        }
        return clientId;
    }

    public static void asyncGetFlag(int timeoutMillis, OnAdHocReceivedData listener) {
        // Delegates to FlagScheduler with the timeout in milliseconds; how and when the listener
        // is called is up to that class.
        FlagScheduler.fetchFlags(timeoutMillis, listener);
    }
}
