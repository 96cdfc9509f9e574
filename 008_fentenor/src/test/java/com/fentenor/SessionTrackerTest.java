/*
 * Checks that an activity coming back to the foreground after a pause produces two session events
 * and one duration event, and that the duration in seconds lies between the 200 ms sleep and the
 * measured foreground time. The test applies a config with session and duration reporting on, then
 * drives one Robolectric activity through setup, pause and stop, and restart and resume. It then
 * drains the SDK and flushes the caches before reading what the server received.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fentenor.config.AdhocConfig;
import com.fentenor.stubs.ServerStub;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

	/**
	 * Keeps only the received events whose "key" equals key; optString gives an empty string for a
	 * missing key, so events without one never match.
	 */
	private static List<JSONObject> events(ServerStub server, String key) {
		return server.getEvents().stream().filter(e -> key.equals(e.optString("key"))).collect(Collectors.toList());
	}

	@Test
	public void returnAfterTheSessionGapTracksSessionAndDuration() throws Exception {
		ServerStub server = Sdk.start("c1");
		try {
			// The test expects the resume after the 100 ms gap to start a second session under
			// this interval, which the count of 2 session events checks.
			AdhocConfig.apply(new AdhocConfig.Builder().context(RuntimeEnvironment.getApplication()).appKey("app-key")
					.reportSession().reportDuration().intervalSessionDuration(50).build());
			long before = System.currentTimeMillis();
			ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
			Thread.sleep(200);
			screen.pause().stop();
			// Foreground runs from before setup to after stop, so it bounds the reported duration
			// from above. For example, 200 ms of sleep plus 30 ms of setup gives 0.23, so the
			// value must fall in [0.2, 0.23].
			double foreground = (System.currentTimeMillis() - before) / 1000.0;
			Thread.sleep(100);
			screen.restart().resume();
			// Queued work is drained and the caches flushed first, so the events are already on
			// the server when they are counted.
			Sdk.drain();
			TrackerUtils.flushAllCaches();

			assertEquals(2, events(server, "Event-session").size());
			List<JSONObject> durations = events(server, "Event-duration");
			assertEquals(1, durations.size());
			double seconds = durations.get(0).getDouble("value");
			assertTrue(String.valueOf(seconds), seconds >= 0.2 && seconds <= foreground);
		} finally {
			server.stop();
		}
	}
}
