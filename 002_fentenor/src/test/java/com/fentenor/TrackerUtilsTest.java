/*
 * Checks that with the Wi-Fi-only setting on, tracked events wait in the cache file until the
 * network reports Wi-Fi. A forced send then posts them in batches of at most 100 and empties the
 * cache. A later event stays cached.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TrackerUtilsTest {

    @Test
    public void eventsWaitForWifiThenGoUpInBatchesOfHundredOncePerInterval() throws Exception {
        ServerStub server = Sdk.start("client-2");
        try {
            TrackerUtils.setOnlyWifi(true);
            for (int i = 0; i < 150; i++) {
                AdhocTracker.track("buy", 1);
            }
            // drain returns once the tracking tasks queued so far have run, so the cache count
            // below is settled.
            Sdk.drain();
            // On the mobile network everything stays in the cache.
            assertEquals(0, server.getReceived("/tracker").size());
            assertEquals(150, CacheStore.getInstance().readLines(AdhocTracker.sAdhocContext, "increment_cache_file").size());

            ConnectivityManager cm = (ConnectivityManager) AdhocTracker.sAdhocContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected, available Wi-Fi network with subtype 0 replaces the shadow's default
            // mobile connection.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            TrackerUtils.sendCacheAsync();
            // The send is queued before drain's latch task, so the uploads are awaited here.
            Sdk.drain();
            assertEquals(2, server.getReceived("/tracker").size());
            JSONObject first = server.getReceived("/tracker").get(0);
            // 150 events split as 100 in the first request and 50 in the second.
            assertEquals(100, first.getJSONArray("stats").length());
            assertEquals(50, server.getReceived("/tracker").get(1).getJSONArray("stats").length());
            assertEquals("client-2", first.getString("client_id"));
            assertEquals("buy", server.getEvents().get(0).getString("key"));
            assertEquals(0, CacheStore.getInstance().readLines(AdhocTracker.sAdhocContext, "increment_cache_file").size());

            // Within the 30-minute interval a new event is only cached.
            AdhocTracker.track("view", 2);
            Sdk.drain();
            // Still the two earlier requests; the new event only adds one cache line.
            assertEquals(2, server.getReceived("/tracker").size());
            assertEquals(1, CacheStore.getInstance().readLines(AdhocTracker.sAdhocContext, "increment_cache_file").size());
        } finally {
            server.stop();
        }
    }
}
