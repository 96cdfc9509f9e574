/*
 * Checks that a broadcast to ReceiverAdhoc uploads an event the upload interval held back, against
 * a ServerStub started through Sdk.
 */
package com.fentenor;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.receiver.ReceiverAdhoc;
import com.fentenor.stubs.ServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverAdhocTest {

	/**
	 * True when any event the stub received has that "key".
	 */
	private static boolean received(ServerStub server, String key) {
		for (JSONObject event : server.getEvents()) {
			if (key.equals(event.optString("key"))) {
				return true;
			}
		}
		return false;
	}

	/** The SDK config event of the start used up the upload interval, so later events wait in the cache. */
	@Test
	public void broadcastFlushesTheEventsTheIntervalHeldBack() {
		ServerStub server = Sdk.start("r1");
		try {
			AdhocTracker.track("held", 1);
			Sdk.drain();
			// Draining alone does not send the event, since the start's config event used the
			// interval.
			assertFalse(received(server, "held"));

			Application app = RuntimeEnvironment.getApplication();
			app.sendBroadcast(new Intent(app, ReceiverAdhoc.class));
			// Runs the receiver's main-looper work before polling the stub for the upload.
			shadowOf(Looper.getMainLooper()).idle();
			Sdk.await(() -> received(server, "held"));
		} finally {
			server.stop();
		}
	}
}
