/*
 * Drives MainActivity through Robolectric: two purchase clicks, pause and stop, then restart and
 * resume, followed by a wait for the server settings and a printout of the client id and those
 * settings.
 */
package com.fentenor.third;

import com.fentenor.ConfigManager;
import com.fentenor.adhocsdk.AdhocTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Runs the app on Robolectric's Android: starts the screen, buys twice, leaves and comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ThirdApplication.class)
public class ThirdRun {

    @Test
    public void run() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().buy.performClick();
        controller.get().buy.performClick();
        controller.pause().stop();
        controller.restart().resume();
        // Polls until ConfigManager reports a nonzero flag interval, or until about 5 seconds (250
        // × 20 ms) pass. A value of 0 is treated as no server config applied yet.
        for (int i = 0; i < 250 && ConfigManager.getInstance().getServerSettings().flagIntervalMillis == 0; i++) {
            Thread.sleep(20);
        }
        System.out.println("client id:      " + AdhocTracker.getClientId());
        System.out.println("server config:  flags every " + ConfigManager.getInstance().getServerSettings().flagIntervalMillis
                + " ms, lowest app version " + ConfigManager.getInstance().getServerSettings().lowestVersion);
        // The screen is left paused and stopped, so the run ends outside the foreground.
        controller.pause().stop();
    }
}
