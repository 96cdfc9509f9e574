package com.fentenor.example;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs the app on Robolectric's Android: starts the screen, waits for the flags, buys twice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        AtomicReference<String> color = new AtomicReference<>();
        AdhocTracker.asyncGetFlag("button_color", "grey", color::set);
        for (int i = 0; i < 250 && color.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        activity.showFlags();
        System.out.println("client id:      " + AdhocTracker.getClientId());
        System.out.println("flag value:     button_color = " + color.get());
        System.out.println("screen shows:   " + activity.welcome.getText() + " / " + activity.buy.getText());

        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if ("adhoc_float".equals(view.getTag())) {
                view.performClick();
                System.out.println("floating icon:  shown, a tap opens "
                        + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
                break;
            }
        }

        activity.buy.performClick();
        activity.buy.performClick();
        controller.pause().stop();
    }
}
