package com.fentenor.third;

import android.app.Application;

import com.fentenor.TrackerUtils;
import com.fentenor.adhocsdk.AdhocTracker;

/**
 * The host app of the third line: starts the SDK when the process starts.
 */
public class ThirdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init so tracked events are sent as they happen.
        TrackerUtils.setSendImmediately(true);
        AdhocTracker.init(this, "third-app-key");
    }
}
