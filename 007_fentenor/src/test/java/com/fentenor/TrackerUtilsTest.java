/*
 * Robolectric tests of the event pipeline, driven through AdhocTracker and TrackerUtils against a
 * ServerStub that records each request body by path. The tests check four things: events are
 * filtered and cached in a per-process file; the cache uploads once it reaches seven events; stats
 * go in batches of a hundred, and a failed send keeps the cache; and the OAID shows in the upload
 * summary. Each test that starts a server stops it in finally, so a failed assertion does not
 * leave it running for the next test.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerUtilsTest {

    /**
     * Sums the entries of both increment cache files for the current process tag, so a count
     * covers whichever file the tracker wrote to.
     */
    private static int cached() {
        return TrackerUtils.countAllCachedItems("increment_cache_file" + TrackerUtils.getProcessTag(),
                "other_increment_cache_file" + TrackerUtils.getProcessTag());
    }

    @Test
    public void eventsAreFilteredCachedPerProcessAndUploadedWhenSevenWait() throws Exception {
        ServerStub server = Third.start();
        try {
            EventRegistry.getInstance().getEvents().put("cfg_buy", new EventConfig(new JSONObject()
                    .put("id", "cfg_buy").put("tags", new JSONArray().put("buy"))));
            EventRegistry.getInstance().getEvents().put("cfg_off", new EventConfig(new JSONObject()
                    .put("id", "cfg_off").put("enabled", false).put("tags", new JSONArray().put("hidden"))));
            // Requests sent before this test, such as the one read by missingOaidIsSentAsLimited,
            // are already recorded, so counts are taken relative to this baseline.
            int uploads = server.getReceived("/tracker").size();

            AdhocTracker.track("hidden", 1);
            AdhocTracker.track("", 1);
            for (int i = 0; i < 5; i++) {
                AdhocTracker.track("open", i);
            }
            AdhocTracker.track("buy", 9);
            Third.drain();
            // one file per process, named after it
            File cache = new File(AdhocTracker.sAdhocContext.getFilesDir(), "increment_cache_file" + AdhocTracker.sAdhocContext.getPackageName());
            assertTrue(cache.exists());
            assertEquals(6, cached());
            // Six cached events are below the upload point, so nothing new has reached the server
            // yet.
            assertEquals(uploads, server.getReceived("/tracker").size());

            AdhocTracker.track("open", 5);
            Third.await(() -> server.getReceived("/tracker").size() == uploads + 1);
            JSONObject body = server.getReceived("/tracker").get(uploads);
            assertEquals(7, body.getJSONArray("stats").length());
            // Only "buy" matches the tags of an enabled config, so only it carries tag_format, set
            // to that config's id.
            assertEquals("cfg_buy", Third.uploaded(server, "buy").getString("tag_format"));
            assertFalse(Third.uploaded(server, "open").has("tag_format"));
            assertNull(Third.uploaded(server, "hidden"));
            assertEquals(AdhocTracker.getClientId(), body.getJSONObject("summary").getString("client_id"));
            // A successful upload empties the cache.
            assertEquals(0, cached());
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadsGoInBatchesOfAHundredAndFailedBatchesAreKeptOnce() throws Exception {
        ServerStub server = Third.start();
        try {
            JSONArray events = new JSONArray();
            for (int i = 0; i < 250; i++) {
                events.put(new JSONObject().put("key", "view").put("value", i));
            }
            TrackerUtils.saveEvents(events, null, "c1");

            // Port 1 on loopback refuses connections, so this send fails and the cache must stay
            // at 250.
            System.setProperty("fentenor.server", "http://127.0.0.1:1");
            // The flag is set again before each send, so that every send is forced.
            TrackerUtils.forceUpload = true;
            TrackerUtils.sendAsync();
            Third.drain();
            assertEquals(250, cached());

            System.setProperty("fentenor.server", server.getBaseUrl());
            int uploads = server.getReceived("/tracker").size();
            TrackerUtils.forceUpload = true;
            TrackerUtils.sendAsync();
            Third.drain();
            assertEquals(uploads + 3, server.getReceived("/tracker").size());
            assertEquals(100, server.getReceived("/tracker").get(uploads).getJSONArray("stats").length());
            assertEquals(50, server.getReceived("/tracker").get(uploads + 2).getJSONArray("stats").length());
            // The client id comes from the third argument of saveEvents, not from the tracker's
            // own id.
            assertEquals("c1", server.getReceived("/tracker").get(uploads).getJSONObject("summary").getString("client_id"));
            assertEquals(0, cached());
        } finally {
            server.stop();
        }
    }

    @Test
    public void missingOaidIsSentAsLimited() {
        ServerStub server = Third.start();
        try {
            // With no OAID available, the first recorded upload flags the summary as limited and
            // leaves the _oaid key out.
            JSONObject summary = server.getReceived("/tracker").get(0).optJSONObject("summary");
            assertTrue(summary.optBoolean("_oaid_limited"));
            assertFalse(summary.has("_oaid"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void oaidFetchedAsynchronouslyIsKept() {
        OaidHelper helper = OaidHelper.getInstance();
        helper.setCallback(null);
        // A supported result stores the id that the supplier returns and marks it valid.
        helper.OnSupport(true, () -> "oaid-1");
        assertEquals("oaid-1", helper.getOaid());
        assertTrue(helper.isOaidValid());
        helper.OnSupport(false, () -> "");
    }
}
