/*
 * Tests typed flag lookup through AdhocTracker. With nothing cached, the default comes back and an
 * async fetch carries the client id. Once flags are saved, each getter returns the server value,
 * or the default when the key is absent or holds another type. Cached values still answer offline.
 * The private handleResponse is then called directly with a body that has no experiments array.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.adhocsdk.OnAdHocReceivedData;
import com.fentenor.stubs.ServerStub;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlagProviderTest {

    @Test
    public void flagsAreFetchedCachedAndTypedWithDefaults() throws Exception {
        ServerStub server = Sdk.start("client-1");
        try {
            // Nothing cached yet: the default comes back and a fetch starts.
            assertEquals("grey", AdhocTracker.getFlag("button_color", "grey"));
            Sdk.await(() -> !FlagFetcher.hasNoSavedFlags());
            assertEquals("client-1", server.getReceived("/get_flags_async").get(0).optString("client_id"));

            assertEquals("red", AdhocTracker.getFlag("button_color", "grey"));
            assertEquals(true, AdhocTracker.getFlag("show_banner", Boolean.FALSE));
            // The int 0 boxes to Integer and selects the Number overload; the stored 0.15 is a
            // Double, so the server value is returned.
            assertEquals(0.15, AdhocTracker.getFlag("discount", 0).doubleValue(), 1e-9);
            // "button_color" holds a string, so the Number overload's instanceof fails and the
            // default 7 comes back.
            assertEquals(7, AdhocTracker.getFlag("button_color", 7));
            assertEquals("none", AdhocTracker.getFlag("missing", "none"));
            assertEquals("exp_button", ExperimentManager.getInstance().getExperiments().optJSONObject(0).optString("id"));

            // Offline, the cached flags still answer.
            ConnectivityManager cm = (ConnectivityManager) AdhocTracker.sAdhocContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network makes the device look offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            assertEquals("Welcome back, good to see you again!", AdhocTracker.getFlag("welcome_text", "Hello"));
            assertTrue(server.getReceived("/get_flags_async").size() >= 1);

            // A response without an experiments array still caches and applies its flags.
            Method handle = FlagFetcher.class.getDeclaredMethod("handleResponse", String.class, OnAdHocReceivedData.class);
            handle.setAccessible(true);
            // handleResponse is private static, so reflection is used, with a null target and a
            // null callback.
            handle.invoke(null, "{\"flags\":{\"welcome_text\":\"Hi\"}}", null);
            assertEquals("Hi", AdhocTracker.getFlag("welcome_text", "Hello"));
        } finally {
            server.stop();
        }
    }
}
