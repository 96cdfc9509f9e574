/*
 * Gets the "button_color" flag through the asynchronous getter, then opens MainActivity and prints
 * the client id, the flag and the rendered colours. It taps the view tagged "adhoc_float" if one
 * is attached, then clicks buy twice before pausing and stopping the screen.
 */
package com.fentenor.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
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
 * Runs the app on Robolectric's Android: waits for the flags, opens the screen (rendered with the
 * visual experiment), buys twice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        AtomicReference<String> color = new AtomicReference<>();
        // The callback fills an AtomicReference, which can be read safely from this thread. Null
        // means the callback has not run yet, so even the default "grey" ends the wait.
        AdhocTracker.asyncGetFlag("button_color", "grey", color::set);
        for (int i = 0; i < 250 && color.get() == null; i++) {
            Thread.sleep(20);
            // Idling the main looper on each round lets a callback posted to the main thread run
            // while the loop waits.
            ShadowLooper.idleMainLooper();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Idled again so that work posted during setup has run before the views are read.
        ShadowLooper.idleMainLooper();
        System.out.println("client id:      " + AdhocTracker.getClientId());
        System.out.println("flag value:     button_color = " + color.get());
        System.out.println("screen shows:   " + activity.welcome.getText() + " / " + activity.buy.getText());
        // Masking with 0xFFFFFF drops the alpha, so an opaque 0xFFFF0000 prints as #FF0000. The
        // cast expects the button background to be a ColorDrawable.
        System.out.println("rendered:       welcome text colour " + String.format("#%06X", activity.welcome.getCurrentTextColor() & 0xFFFFFF)
                + ", button background " + String.format("#%06X", ((ColorDrawable) activity.buy.getBackground()).getColor() & 0xFFFFFF));

        // Stops at the first window view tagged "adhoc_float". If none is attached, no icon line
        // is printed.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if ("adhoc_float".equals(view.getTag())) {
                view.performClick();
                System.out.println("floating icon:  shown, a tap opens "
                        + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
                break;
            }
        }

        // These two clicks are the purchase events that Main waits for on the server.
        activity.buy.performClick();
        activity.buy.performClick();
        controller.pause().stop();
    }
}
