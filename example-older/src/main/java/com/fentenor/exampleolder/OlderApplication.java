package com.fentenor.exampleolder;

import android.app.Application;

import com.fentenor.MessageDispatcher;
import com.fentenor.config.AdhocConfig;

/**
 * The host app of the older line: configures the SDK and starts its render runtime when the
 * process starts.
 */
public class OlderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Applied in Application.onCreate, so the SDK is configured before any activity reads a
        // flag or tracks an event.
        AdhocConfig.apply(new AdhocConfig.Builder()
                .context(this)
                .appKey("older-app-key")
                .clientId("older-client")
                .addCustom("plan", "free")
                .reportSession()
                .build());
        new MessageDispatcher().init();
    }
}
