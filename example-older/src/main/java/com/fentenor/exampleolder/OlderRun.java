package com.fentenor.exampleolder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.fentenor.FlagFetcher;
import com.fentenor.TaskExecutor;
import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.receiver.ReceiverAdhoc;
import com.fentenor.service.BackHomeTrackService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app on Robolectric's Android: starts the screen, which gets the flags and the visual
 * experiment, buys twice, leaves, and lets the background service send what is cached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = OlderApplication.class)
public class OlderRun {

    /**
     * Polls up to 250 rounds of 20 ms (about 5 s), advancing the main looper 20 ms each round so
     * posted work runs. On timeout it returns quietly, and the later steps run anyway.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // A tester device uploads every event at once instead of every 30 minutes.
        AdhocTracker.isTesterDevices = true;

        // The first screen fetches the flags; the next one shows the visual experiment they bring.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> !FlagFetcher.hasNoSavedFlags());
        // The first screen is fully destroyed, so the second, built after the flags are saved, is
        // the one being restyled.
        first.pause().stop().destroy();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // "Buy now" is the text the experiment gives the button; seeing it shows the restyle has
        // run.
        await(() -> "Buy now".contentEquals(activity.buy.getText()));

        System.out.println("flag value:     button_color = " + AdhocTracker.getFlag("button_color", "grey"));
        System.out.println("rendered view:  \"" + activity.welcome.getText() + "\" / button \"" + activity.buy.getText()
                + "\", text color " + String.format("#%08X", activity.buy.getCurrentTextColor())
                + ", background " + (activity.buy.getBackground() instanceof ColorDrawable
                ? String.format("#%08X", ((ColorDrawable) activity.buy.getBackground()).getColor()) : "unchanged"));

        activity.buy.performClick();
        activity.buy.performClick();
        // Leaves the screen stopped before the home broadcast, as when the app goes to the
        // background.
        controller.pause().stop();

        app.sendBroadcast(new Intent(app, ReceiverAdhoc.class));
        ShadowLooper.idleMainLooper();
        // Robolectric records the service start but does not run it. The service is taken from the
        // shadow and driven by hand: startCommand(0, 1) means no flags and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BackHomeTrackService.class, service).create().startCommand(0, 1);
        System.out.println("app went home:  the receiver started " + service.getComponent().getShortClassName());
        // The uploads queued on the SDK's background thread end before the app is torn down.
        CountDownLatch sent = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(sent::countDown);
        // Waits at most 5 s; the result of await is not checked, so on timeout the test simply
        // ends.
        sent.await(5, TimeUnit.SECONDS);
    }
}
