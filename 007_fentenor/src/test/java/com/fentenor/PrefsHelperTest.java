/*
 * Checks that PrefsHelper writes reach the ADHOC_SHARED_PREFERENCE file and read back by type,
 * with defaults for missing keys. getClientId must store a new id there, an update to the same id
 * must keep the stored flags, and a different id must clear them and send a flag request for the
 * new client.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void prefsGoThroughTheProviderAndANewClientIdClearsTheFlags() {
        ServerStub server = Third.start();
        try {
            PrefsHelper.putString("name", "value");
            PrefsHelper.putBoolean("on", true);
            PrefsHelper.putLong("count", 42L);
            // Writes are drained from the SDK thread before the file is read directly.
            Third.drain();
            SharedPreferences file = AdhocTracker.sAdhocContext.getSharedPreferences("ADHOC_SHARED_PREFERENCE", Context.MODE_PRIVATE);
            assertEquals("value", file.getString("name", ""));
            assertEquals("value", PrefsHelper.getString("name", ""));
            assertEquals(true, PrefsHelper.getBoolean("on", false));
            assertEquals(42L, PrefsHelper.getLong("count", 0L));
            assertEquals("fallback", PrefsHelper.getString("missing", "fallback"));

            String first = AdhocTracker.getClientId();
            assertEquals(first, file.getString("client_id", ""));
            PrefsHelper.putString("adhoc_abtest_flags", "{\"color\":\"red\"}");
            Third.drain();
            // Same id: updateClientId returns it, and the flags below survive.
            assertEquals(first, PrefsStore.updateClientId(first));
            assertEquals("{\"color\":\"red\"}", PrefsHelper.getString("adhoc_abtest_flags", ""));

            PrefsStore.updateClientId("user-2");
            Third.drain();
            assertEquals("user-2", AdhocTracker.getClientId());
            // The default x coming back as empty text shows the key was set to empty, not removed.
            assertEquals("", PrefsHelper.getString("adhoc_abtest_flags", "x"));
            // The flag request is sent in the background, so the test polls for it and then checks
            // that it asked for user-2.
            Third.await(() -> !server.getReceived("/get_flags_async").isEmpty());
            JSONObject asked = server.getReceived("/get_flags_async").get(0);
            assertEquals("user-2", asked.optString("client_id"));
        } finally {
            server.stop();
        }
    }
}
