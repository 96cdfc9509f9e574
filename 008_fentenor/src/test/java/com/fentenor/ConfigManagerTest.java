/*
 * Checks what the pulled SDK config drives: the stored pull gap, the lowest allowed app version,
 * the event logged for the pull and the track interval. It then checks how a second apply and
 * changes to the app's versionName alter them.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.config.AdhocConfig;
import com.fentenor.stubs.ServerStub;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

	@Test
	public void pulledConfigIsStoredTrackedAndGatesOldAppVersions() throws Exception {
		ServerStub server = Sdk.start("c1");
		try {
			// Sdk.start has already pulled the config once, so the 600000 ms gap is stored and
			// shouldPull stays false within it.
			assertEquals(600000L, PreferenceUtils.getLong("server_http_time_gap_time", 0L));
			assertEquals("1.0.0", ConfigManager.getInstance().getConfig().lowestAppVersion);
			assertEquals("Event-GET_SDK_CONFIG", server.getEvents().get(0).optString("key"));
			assertFalse(ConfigManager.getInstance().shouldPull());
			assertEquals(120000L, trackInterval());

			Application app = RuntimeEnvironment.getApplication();
			AdhocConfig.apply(new AdhocConfig.Builder().context(app).appKey("app-key").enableDebugAssist(true).reportImmediately().build());
			// Waits for the second config pull, then drains the background queue so the interval
			// has been updated before it is read.
			Sdk.await(() -> server.getReceived("/sdk_config").size() == 2);
			Sdk.drain();
			assertEquals(0L, trackInterval());
			// Debug mode is static state, so it is switched off to keep it from carrying into
			// other tests.
			DebugUtils.setEnabled(false);

			assertTrue(ConfigUtils.isVersionAllowed(app));
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.9";
			// Against the lowest version 1.0.0, version 0.9.9 is refused and flags fall back to
			// their defaults, while 1.0 is accepted.
			assertFalse(ConfigUtils.isVersionAllowed(app));
			assertEquals("fallback", AdhocTracker.getFlag("button_color", "fallback"));
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
			assertTrue(ConfigUtils.isVersionAllowed(app));
		} finally {
			server.stop();
		}
	}

	/**
	 * getLong(null) works because the field is static.
	 */
	private static long trackInterval() throws Exception {
		Field field = TrackerUtils.class.getDeclaredField("trackIntervalMillis");
		field.setAccessible(true);
		return field.getLong(null);
	}
}
