/*
 * Collects SDK settings through a fluent Builder, checks them in build, and then pushes them into
 * the SDK's shared singletons and static fields with apply. A caller sets a context and an app key
 * (the only two values build insists on), any flags and custom dimensions, calls build, and hands
 * the result to apply. apply must run before code that reads AdhocTracker.sAdhocContext or APPKEY,
 * and it ends by starting SessionTracker once every session setting is in place. Values never set
 * keep Java defaults: false flags, a null client id and a zero session interval.
 */
package com.fentenor.config;

import android.content.Context;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.ClientIdManager;
import com.fentenor.CustomParamsManager;
import com.fentenor.CrashReporter;
import com.fentenor.TrackerUtils;
import com.fentenor.SessionTracker;
import com.fentenor.DebugUtils;

import java.util.HashMap;

/**
 * Fields are assigned only in the constructor, and every getter but getContext is private, so
 * outside code reaches these values only through apply.
 */
public class AdhocConfig {
    private String appKey;
    private String clientId;
    private Context context;
    private boolean crashReport;
    private boolean wifiReport;
    private boolean reportImmediately;
    private boolean sessionReport;
    private boolean durationReport;
    private long sessionIntervalTime;

    private HashMap<String,String> custom;
    private boolean debug;


    private AdhocConfig(Builder builder) {
        // Keeps the application context rather than the object passed in, so an Activity given to
        // the builder is not held; build has already rejected a null context before this call.
        this.context = builder.mContext.getApplicationContext();
        this.appKey = builder.mAppKey;
        // The map object is shared, not copied, so entries added later through the same builder
        // show up in this config too.
        this.custom = builder.mCustom;
        this.clientId = builder.mClientId;
        this.crashReport = builder.mCrashReport;
        this.durationReport = builder.mDurationReport;
        this.sessionIntervalTime = builder.mSessionIntervalTime;
        this.sessionReport = builder.mSessionReport;
        this.wifiReport = builder.mWifiReport;
        this.reportImmediately = builder.reportImmediately;
        this.debug = builder.mDebug;
    }

    public static void apply(AdhocConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("AdhocConfig can not be null");
        }

        // The context is stored first because the manager lookups below read it back from
        // AdhocTracker.sAdhocContext.
        AdhocTracker.sAdhocContext = config.getContext();
        AdhocTracker.APPKEY = config.getAppKey();
        DebugUtils.setEnabled(config.isDebug());

        TrackerUtils.setOnlyWifiSend(config.isWifiReport());
        TrackerUtils.forceTrackNow(config.isReportImmediately());
        CrashReporter.getInstance().setEnabled(config.isCrashReport());

        // The client id may be null when the builder never set one; it is passed on unchecked.
        ClientIdManager.getInstance(AdhocTracker.sAdhocContext)
                .setClientId(config.getClientId());

        CustomParamsManager.getInstance(AdhocTracker.sAdhocContext)
                .setCustomParams(config.getCustom());

        // All three session settings reach the tracker before start is called; the interval is 0
        // unless intervalSessionDuration was given a positive value.
        SessionTracker.getInstance()
                .setDurationReport(config.isDurationReport());
        SessionTracker.getInstance()
                .setSessionReport(config.isSessionReport());
        SessionTracker.getInstance()
                .setSessionInterval(config.getSessionIntervalTime());
        SessionTracker.getInstance()
                .start();
    }

    public Context getContext() {
        return context;
    }

    private String getAppKey() {
        return appKey;
    }

    private String getClientId() {
        return clientId;
    }

    private HashMap<String, String> getCustom() {
        return custom;
    }


    private boolean isCrashReport() {
        return crashReport;
    }

    private boolean isWifiReport() {
        return wifiReport;
    }

    private boolean isReportImmediately() {
        return reportImmediately;
    }

    private boolean isSessionReport() {
        return sessionReport;
    }

    private boolean isDurationReport() {
        return durationReport;
    }

    private boolean isDebug() {
        return debug;
    }

    private long getSessionIntervalTime() {
        return sessionIntervalTime;
    }

    public static class Builder {
        private Context mContext;
        private String mAppKey;
        private String mClientId;
        /**
         * Starts empty, so a config built without addCustom hands an empty map, not null, to
         * CustomParamsManager.
         */
        private HashMap<String, String> mCustom = new HashMap<>();

        private boolean mCrashReport;
        private boolean mDebug;
        private boolean mWifiReport;
        private boolean mSessionReport;
        private boolean mDurationReport;
        private boolean reportImmediately;
        private long mSessionIntervalTime;


        public Builder() {

        }

        /**
         * set clientId for this user
         *
         * @param clientId the client id
         * @return this builder
         */
        public Builder clientId(String clientId) {
            this.mClientId = clientId;
            return this;
        }

        /**
         * Set the app key
         *
         * @param appKey your app key
         */
        public Builder appKey(String appKey) {
            this.mAppKey = appKey;
            return this;
        }

        /**
         * Set application context
         *
         * @param context application context
         */
        public Builder context(Context context) {
            this.mContext = context;
            return this;
        }

        /**
         * @param debug enable the debug assist
         */
        public Builder enableDebugAssist(boolean debug) {
            this.mDebug = debug;
            return this;
        }

        /**
         * @param key custom dimension name
         * @param value custom dimension for user
         */
        public Builder addCustom(String key, String value) {
            // A repeated key overwrites the earlier value, so the last addCustom call for a name
            // wins.
            this.mCustom.put(key, value);
            return this;
        }

        /**
         * enable Crash Report
         */
        public Builder reportCrash() {
            this.mCrashReport = true;
            return this;
        }

        /**
         * enable wifi report
         */
        public Builder reportWifi() {
            this.mWifiReport = true;
            return this;
        }

        /**
         * enable session report
         */
        @Deprecated
        public Builder reportSession() {
            this.mSessionReport = true;
            return this;
        }

        /**
         * enable duration report
         */
        @Deprecated
        public Builder reportDuration() {
            this.mDurationReport = true;
            return this;
        }

        /**
         * report all events immediately
         */
        public Builder reportImmediately() {
            this.reportImmediately = true;
            return this;
        }

        /**
         * @param intervalTime session interval, ignored unless positive
         */
        @Deprecated
        public Builder intervalSessionDuration(long intervalTime) {
            // Zero or negative values keep the earlier setting, which is 0 if none was given; e.g.
            // 30000 followed by -1 keeps 30000.
            if (intervalTime > 0) {
                this.mSessionIntervalTime = intervalTime;
            }
            return this;
        }

        /**
         * build config
         */
        public AdhocConfig build() {
            // Only context and app key are required; TextUtils.isEmpty rejects a null or "" key,
            // while a blank key such as " " passes.
            if (mContext == null) {
                throw new IllegalArgumentException("Context must be not empty!");
            }

            if (TextUtils.isEmpty(mAppKey)) {
                throw new IllegalArgumentException("Appkey must be not empty.");
            }

            return  new AdhocConfig(this);
        }
    }

}
