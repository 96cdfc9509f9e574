/*
 * Collects SDK settings through the nested Builder, checks in build that a context and a non-empty
 * app key are present, and hands the result to the static apply method. apply pushes each value
 * into shared static fields on AdhocTracker and into the CrashHandler, PayloadBuilder and
 * SessionTracker singletons. The four report flags start false and become true only through their
 * builder calls. The session interval stays 0 unless a positive value is given. The getters are
 * private, so apply is the only reader of a built config.
 */
package com.fentenor.config;

import android.content.Context;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.CrashHandler;
import com.fentenor.PayloadBuilder;
import com.fentenor.Preferences;
import com.fentenor.SessionTracker;
import com.fentenor.TrackerUtils;

import java.util.HashMap;

public class AdhocConfig {


    private Context context;
    private String appKey;
    private String clientId;
    private HashMap<String, String> custom;
    private boolean crashReport;
    private boolean wifiReport;
    private boolean sessionReport;
    private boolean durationReport;
    private long sessionIntervalTime;

    /**
     * The custom map is taken by reference, not copied, so addCustom calls made on the same
     * builder after build still change this config's map.
     */
    private AdhocConfig(Builder builder) {
        this.context = builder.mContext;
        this.appKey = builder.mAppKey;
        this.custom = builder.mCustom;
        this.clientId = builder.mClientId;
        this.crashReport = builder.mCrashReport;
        this.durationReport = builder.mDurationReport;
        this.sessionIntervalTime = builder.mSesionIntervalTime;
        this.sessionReport = builder.mSessionReport;
        this.wifiReport = builder.mWifiReport;
    }

    /**
     * Applies the configuration to the SDK's components.
     */
    public static void apply(AdhocConfig config){
        // The check runs before any shared state is touched, so a null config leaves the SDK's
        // earlier settings in place.
        if (config == null){
            throw new IllegalArgumentException("AdhocConfig can not be null");
        }
        // Context is stored first because the PayloadBuilder lookup below reads
        // AdhocTracker.sAdhocContext rather than the config directly.
        AdhocTracker.sAdhocContext = config.getContext();
        AdhocTracker.APPKEY = config.getAppKey();
        // The wifi and crash flags are passed even when false, so applying a second config can
        // switch off a feature that an earlier one enabled.
        TrackerUtils.setOnlyWifi(config.getWifiReport());
        CrashHandler.getInstance().setCrashReport(config.getCrashReport());
        // Without an id of the app's own, the stored one stays.
        if (!TextUtils.isEmpty(config.getClientId())) {
            Preferences.setClientId(config.getClientId());
        }
        PayloadBuilder.getInstance(AdhocTracker.sAdhocContext).setCustom(config.getCustom());
        // All three calls go to the same SessionTracker instance. When the builder never got an
        // interval, the gap passed is 0.
        SessionTracker.getInstance().setDurationEnabled(config.getDurationReport());
        SessionTracker.getInstance().setSessionEnabled(config.getSessionReport());
        SessionTracker.getInstance().setSessionGapMillis(config.getSessionIntervalTime());
    }

    private Context getContext() {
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

    private boolean getCrashReport() {
        return crashReport;
    }

    private boolean getWifiReport() {
        return wifiReport;
    }

    private boolean getSessionReport() {
        return sessionReport;
    }

    private boolean getDurationReport() {
        return durationReport;
    }

    private long getSessionIntervalTime() {
        return sessionIntervalTime;
    }

    /**
     * Every setter returns the same builder for chaining. Apart from the interval's sign check,
     * nothing is validated until build.
     */
    public static class Builder {

        private Context mContext;
        private String mAppKey;
        private String mClientId;
        /**
         * Starts empty, never null, so apply always hands a map to PayloadBuilder; a repeated key
         * keeps the last value.
         */
        private HashMap<String, String> mCustom = new HashMap<>();
        private boolean mCrashReport;
        private boolean mWifiReport;
        private boolean mSessionReport;
        private boolean mDurationReport;
        /**
         * Holds 0 until intervalSessionDuration receives a positive value, then keeps the last
         * positive value given.
         */
        private long mSesionIntervalTime;

        public Builder clientId(String clientId){
            this.mClientId = clientId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.mAppKey = appKey;
            return this;
        }

        public Builder context(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder addCustom(String key, String value) {
            mCustom.put(key, value);
            return this;
        }

        /**
         * Enables crash reporting.
         */
        public Builder reportCrash() {
            mCrashReport = true;
            return this;
        }

        /**
         * Enables wifi reporting.
         */
        public Builder reportWifi() {
            mWifiReport = true;
            return this;
        }

        /**
         * Enables session reporting.
         */
        public Builder reportSession() {
            mSessionReport = true;
            return this;
        }

        /**
         * Enables duration reporting.
         */
        public Builder reportDuration() {
            mDurationReport = true;
            return this;
        }

        /**
         * Non-positive values are ignored.
         */
        public Builder intervalSessionDuration(long min) {
            // For example, intervalSessionDuration(30000) followed by intervalSessionDuration(0)
            // leaves 30000, because the second call fails this check.
            if (min > 0) {
                mSesionIntervalTime = min;
            }
            return this;
        }

        /**
         * Only the context and app key are required, and a null or empty app key is rejected. The
         * flags, client id and custom entries may all stay at their defaults.
         */
        public AdhocConfig build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Context must be not empty!");
            }
            if (TextUtils.isEmpty(mAppKey)) {
                throw new IllegalArgumentException("Appkey must be not empty.");
            }
            return new AdhocConfig(this);
        }
    }


}
