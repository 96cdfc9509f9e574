package com.fentenor.example;

import android.app.Application;

import com.fentenor.config.AdhocConfig;

/**
 * The host app: configures the SDK when the process starts.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdhocConfig.apply(new AdhocConfig.Builder()
                .context(this)
                .appKey("example-app-key")
                .clientId("example-client")
                .addCustom("plan", "free")
                .reportImmediately()
                .build());
    }
}
