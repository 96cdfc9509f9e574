/*
 * Checks AdhocConfig in two ways: building with an empty app key throws IllegalArgumentException,
 * and an applied config's app key, client id and custom field reach the flag request. The server
 * address comes from the "fentenor.server" system property, and the config is applied twice to
 * check that the client id is kept.
 */
package com.fentenor.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.fentenor.Sdk;
import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdhocConfigTest {

    @Test
    public void anEmptyAppKeyIsRefusedAndAnAppliedConfigReachesTheRequests() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The empty key is refused at build, before apply is ever called.
            new AdhocConfig.Builder().context(app).appKey("").build();
            fail("empty app key accepted");
        } catch (IllegalArgumentException expected) {
        }

        // Port 0 lets the system choose a free port; getBaseUrl reports the one chosen.
        ServerStub server = ServerStub.start("127.0.0.1", 0);
        try {
            System.setProperty("fentenor.server", server.getBaseUrl());
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            // This first apply sets client-10, which the second apply, given no client id, must
            // keep.
            AdhocConfig.apply(new AdhocConfig.Builder().context(app).appKey("key-10").clientId("client-10")
                    .addCustom("plan", "gold").build());
            // Applying again without a client id keeps the app's id.
            AdhocConfig.apply(new AdhocConfig.Builder().context(app).appKey("key-10").addCustom("plan", "gold").build());

            // getFlag sends its request asynchronously, so the test waits until /get_flags_async
            // has exactly one request.
            AdhocTracker.getFlag("button_color", "grey");
            Sdk.await(() -> server.getReceived("/get_flags_async").size() == 1);
            JSONObject request = server.getReceived("/get_flags_async").get(0);
            assertEquals("client-10", request.optString("client_id"));
            assertEquals("key-10", request.optString("app_key"));
            // The custom field arrives as a top-level request field, next to client_id and
            // app_key.
            assertEquals("gold", request.optString("plan"));
        } finally {
            server.stop();
        }
    }
}
