/*
 * Checks that cached events reach the server after a broadcast in a process whose SDK context was
 * lost. Two events are tracked while Wi-Fi-only holds, so the stub server gets nothing. The
 * context is then cleared and the receiver is run directly. The test checks that the receiver
 * restores the context and asks to start BackHomeTrackService, then runs that service until the
 * stub server holds both events.
 */
package com.fentenor.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fentenor.Sdk;
import com.fentenor.TrackerUtils;
import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.service.BackHomeTrackService;
import com.fentenor.stubs.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverAdhocTest {

    @Test
    public void theBroadcastStartsTheServiceThatSendsTheCache() {
        ServerStub server = Sdk.start("client-8");
        try {
            // Wi-Fi only on a mobile network: the events wait in the cache.
            TrackerUtils.setOnlyWifi(true);
            AdhocTracker.track("buy", 1);
            AdhocTracker.track("buy", 2);
            // The drain runs before Wi-Fi-only is turned off, so both tracks are handled while the
            // restriction is still on.
            Sdk.drain();
            TrackerUtils.setOnlyWifi(false);
            assertEquals(0, server.getEvents().size());

            // A cold process: the receiver fills the SDK's context itself.
            Application app = RuntimeEnvironment.getApplication();
            // Clearing the field forces the receiver to set it; the next assertion checks that it
            // is the very Application passed in.
            AdhocTracker.sAdhocContext = null;
            new ReceiverAdhoc().onReceive(app, new Intent());
            assertEquals(app, AdhocTracker.sAdhocContext);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(BackHomeTrackService.class.getName(), started.getComponent().getClassName());

            // Robolectric only records the started intent, so the service is created and given a
            // start command with flags 0 and start id 1.
            Robolectric.buildService(BackHomeTrackService.class, started).create().startCommand(0, 1);
            // Both events carried key "buy", so index 1 is the second of the two cached events.
            Sdk.await(() -> server.getEvents().size() == 2);
            assertEquals("buy", server.getEvents().get(1).optString("key"));
        } finally {
            // The stub is stopped in finally, so a failed assertion does not leave it running for
            // later tests.
            server.stop();
        }
    }
}
