/*
 * Checks the SDK's foreground tracking. Switching between two activities or recreating one must
 * not count as leaving the app, while stopping the last started one does. Events tracked earlier
 * must reach the server in one new upload when the app returns.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void returnFromTheBackgroundUploadsOnceAndScreenChangesAreNoTrip() {
        ServerStub server = Third.start();
        try {
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            AdhocTracker.track("a", 1);
            AdhocTracker.track("b", 1);

            // Pausing the first activity before the second starts, and stopping it after, keeps
            // one activity started throughout, as a real screen switch does.
            first.pause();
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            first.stop();
            assertFalse(AppStateTracker.isBackToForeground());
            second.recreate();
            assertFalse(AppStateTracker.isBackToForeground());

            second.pause().stop();
            assertTrue(AppStateTracker.isBackToForeground());
            // Even with TrackerUtils.forceUpload set and the queue drained, event a is expected
            // not to be uploaded while in the background.
            TrackerUtils.forceUpload = true;
            Third.drain();
            int uploads = server.getReceived("/tracker").size();
            assertEquals(null, Third.uploaded(server, "a"));

            // Coming back must send a and b in exactly one more /tracker request and clear the
            // back-to-foreground flag.
            second.restart().resume();
            Third.await(() -> Third.uploaded(server, "b") != null);
            assertNotNull(Third.uploaded(server, "a"));
            assertEquals(uploads + 1, server.getReceived("/tracker").size());
            assertFalse(AppStateTracker.isBackToForeground());
        } finally {
            server.stop();
        }
    }
}
