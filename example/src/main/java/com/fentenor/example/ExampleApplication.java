package com.fentenor.example;

import android.app.Application;

import com.fentenor.MessageDispatcher;
import com.fentenor.config.AdhocConfig;

/**
 * The host app: configures the SDK when the process starts, with the tester's debug assist on, and
 * starts the visual-experiment renderer.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Applied in Application.onCreate, so the SDK is configured before the first screen reads
        // its flags.
        AdhocConfig.apply(new AdhocConfig.Builder()
                .context(this)
                .appKey("example-app-key")
                .clientId("example-client")
                .addCustom("plan", "free")
                .reportImmediately()
                .enableDebugAssist(true)
                .build());
        new MessageDispatcher().sendInit();
    }
}
