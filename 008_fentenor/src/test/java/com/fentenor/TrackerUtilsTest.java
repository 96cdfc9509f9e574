/*
 * Tests the event cache and its upload. Events saved per client stay in cache files while the
 * server address is unreachable, and they are sent in batches once the address points back at the
 * live server. The second test checks the upload interval and the wifi-only rule through a
 * shadowed ConnectivityManager, and checks that a tracked event carries its experiment list. The
 * server address is switched through the "fentenor.server" system property between the two
 * flushes.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TrackerUtilsTest {

	/**
	 * Builds count "view" events whose values run 0 to count-1, so stats(150) gives values 0..149.
	 */
	private static JSONArray stats(int count) throws Exception {
		JSONArray array = new JSONArray();
		for (int i = 0; i < count; i++) {
			array.put(new JSONObject().put("key", "view").put("value", i));
		}
		return array;
	}

	@Test
	public void trackedEventsAreUploadedInBatchesPerClientAndFailedBatchesKept() throws Exception {
		ServerStub server = Sdk.start("c1");
		try {
			String live = server.getBaseUrl();
			// Port 1 on loopback refuses connections, so the next flush fails and the cached data
			// must stay on disk.
			System.setProperty("fentenor.server", "http://127.0.0.1:1");
			TrackerUtils.saveToCache(stats(150), null, "c1");
			TrackerUtils.saveToCache(stats(1), Collections.singletonMap("page", "home"), "c2");
			TrackerUtils.flushAllCaches();
			// All 150 lines for client c1 stay in the increment cache. The c2 event, saved with a
			// summary map, goes to the other cache file.
			assertEquals(150, CacheFileManager.getInstance().readLines(AdhocTracker.sAdhocContext, "increment_cache_file").size());
			assertTrue(CacheFileManager.getInstance().readJson("other_increment_cache_file").length() > 0);

			System.setProperty("fentenor.server", live);
			int before = server.getReceived("/tracker").size();
			TrackerUtils.flushAllCaches();
			// Three requests arrive: c1's 150 stats split 100 + 50, and then one for c2. The c1
			// batches come first, so c2's request is at before + 2.
			assertEquals(before + 3, server.getReceived("/tracker").size());
			JSONObject first = server.getReceived("/tracker").get(before);
			assertEquals(100, first.getJSONArray("stats").length());
			assertEquals("c1", first.getString("client_id"));
			JSONObject other = server.getReceived("/tracker").get(before + 2);
			assertEquals("c2", other.getString("client_id"));
			assertEquals("home", other.getJSONObject("summary").getString("page"));
			// The summary carries the given "page" entry and also an "os" entry of "android".
			assertEquals("android", other.getJSONObject("summary").getString("os"));
			// After the successful upload the other cache file is emptied, so readJson returns
			// null.
			assertEquals(null, CacheFileManager.getInstance().readJson("other_increment_cache_file"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void uploadsWaitForTheIntervalAndForWifiWhenAsked() throws Exception {
		ServerStub server = Sdk.start("c1");
		try {
			TrackerUtils.saveToCache(stats(1), null, "c1");
			TrackerUtils.flushAllCaches();
			// A flush has just run, so the upload interval has not elapsed yet.
			assertFalse(TrackerUtils.isIntervalElapsed());
			TrackerUtils.setOnlyWifiSend(true);
			ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
			// With wifi-only on, a connected mobile network is refused and a connected wifi
			// network is accepted.
			assertFalse(TrackerUtils.isNetworkAllowed());
			shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			assertTrue(TrackerUtils.isNetworkAllowed());
			TrackerUtils.setOnlyWifiSend(false);

			// Forcing makes isIntervalElapsed true, so the tracked event below is uploaded without
			// waiting.
			TrackerUtils.forceTrackNow(true);
			assertTrue(TrackerUtils.isIntervalElapsed());
			int before = server.getEvents().size();
			AdhocTracker.track("buy", 2.5);
			// Upload runs off the test thread, so Sdk.await polls until exactly one new event has
			// arrived.
			Sdk.await(() -> server.getEvents().size() == before + 1);
			JSONObject event = server.getEvents().get(before);
			assertEquals("buy", event.optString("key"));
			assertEquals(2.5, event.optDouble("value"), 0);
			// The event carries the experiments the client is in, with exp_button first.
			assertEquals("exp_button", event.optJSONArray("experiments").optJSONObject(0).optString("id"));
		} finally {
			server.stop();
		}
	}
}
