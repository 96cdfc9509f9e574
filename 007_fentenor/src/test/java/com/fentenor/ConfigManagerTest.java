/*
 * Checks the config pull that init starts. The request carries the app key. The gap, version name
 * and pull time are stored in preferences. An immediate second refresh makes no new request, and
 * the lowest-version setting gates tracking.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void configIsPulledOnceAStoredAndGatesOldVersions() {
        ServerStub server = Third.start();
        try {
            assertEquals("third-key", server.getReceived("/sdk_config").get(0).optString("app_id"));
            // The test polls here because the stored gap may land after the config event that
            // Third.start waited for.
            Third.await(() -> PrefsHelper.getLong("server_http_time_gap_time", 0) == 600000L);
            assertEquals("1.0.0", PrefsHelper.getString("server_version_name", ""));
            assertTrue(PrefsHelper.getLong("config_last_pull_data_time", 0) > 0);

            // Draining first lets any queued pull run before counting, so a count of one means the
            // refresh was skipped.
            ServerFlagUtils.refreshServerConfig();
            Third.drain();
            assertEquals(1, server.getReceived("/sdk_config").size());

            // the app is 1.2.0: numbers compare, not text
            ServerSettings settings = ConfigManager.getInstance().getServerSettings();
            assertTrue(ServerFlagUtils.isVersionSupported(AdhocTracker.sAdhocContext));
            // The text null is accepted and does not block the 1.2.0 app.
            settings.lowestVersion = "null";
            assertTrue(ServerFlagUtils.isVersionSupported(AdhocTracker.sAdhocContext));
            // Compared by parts, 10 is greater than 2, so 1.10 is above 1.2.0 and the app is
            // blocked; compared as text, 1.10 would sort first.
            settings.lowestVersion = "1.10";
            assertFalse(ServerFlagUtils.isVersionSupported(AdhocTracker.sAdhocContext));

            DebugLog.setEnabled(true);
            // track checks the gate when called, so too_old is dropped before the gate is lowered.
            // Waiting for new_enough shows that uploads went through.
            AdhocTracker.track("too_old", 1);
            settings.lowestVersion = "1.0.0";
            AdhocTracker.track("new_enough", 1);
            Third.await(() -> Third.uploaded(server, "new_enough") != null);
            assertEquals(null, Third.uploaded(server, "too_old"));
        } finally {
            server.stop();
        }
    }
}
