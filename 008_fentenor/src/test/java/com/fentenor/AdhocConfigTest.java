/*
 * Checks configuration end to end against a local ServerStub started through Sdk. An empty key is
 * refused at build time, flags arrive from the server after apply, and an uncaught exception
 * becomes an uploaded event.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.config.AdhocConfig;
import com.fentenor.stubs.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdhocConfigTest {

	@Test
	public void buildRefusesAnEmptyAppKey() {
		AdhocConfig.Builder builder = new AdhocConfig.Builder().context(RuntimeEnvironment.getApplication()).appKey("");
		assertThrows(IllegalArgumentException.class, builder::build);
	}

	@Test
	public void applyStartsTheSdkAndFlagsComeFromTheServer() {
		ServerStub server = Sdk.start("client-7");
		try {
			// The first flag request must carry the client id given to Sdk.start.
			assertEquals("client-7", server.getReceived("/get_flags_async").get(0).optString("client_id"));
			// the variant the server put this client in names the colour it gives
			assertEquals(ExperimentManager.getInstance().getExperiments().optJSONObject(0).optString("variant"),
					AdhocTracker.getFlag("button_color", "none"));
			assertEquals(true, AdhocTracker.getFlag("missing_flag", true));
			// button_color holds a String, as the check above shows, so a Number default comes
			// back unchanged.
			assertEquals(7, AdhocTracker.getFlag("button_color", 7));
		} finally {
			server.stop();
		}
	}

	@Test
	public void crashIsCachedAsAnEventAndUploaded() throws Exception {
		ServerStub server = Sdk.start("c1");
		try {
			// Applies the config again with crash reporting on. Joining the thread ensures its
			// uncaught exception has been handled before the caches are flushed.
			AdhocConfig.apply(new AdhocConfig.Builder().context(RuntimeEnvironment.getApplication()).appKey("app-key").reportCrash().build());
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			crashing.join();
			TrackerUtils.flushAllCaches();
			assertTrue(server.getEvents().stream().anyMatch(e -> "Event-CRASH".equals(e.optString("key"))));
		} finally {
			server.stop();
		}
	}
}
