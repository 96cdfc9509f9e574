/*
 * Drives AdhocWebViewClient with "adhoc:" URLs whose JSON names a function and numbered arguments.
 * getFlag answers by evaluating "javascript:" plus the callback, with the server's flag value as a
 * JSON literal. track sends an event to the stub server.
 */
package com.fentenor.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.fentenor.FlagFetcher;
import com.fentenor.Sdk;
import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdhocWebViewClientTest {

    @Test
    public void pageScriptsGetFlagsAndTrackEvents() {
        ServerStub server = Sdk.start("client-1");
        try {
            AdhocTracker.isTesterDevices = true;
            AdhocTracker.getFlag("welcome_text", "");
            // Waits until FlagFetcher has saved flags, so the getFlag calls below read the
            // server's values.
            Sdk.await(() -> !FlagFetcher.hasNoSavedFlags());
            WebView webView = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
            AdhocWebViewClient client = new AdhocWebViewClient();

            // A handled bridge call is not loaded as a page.
            assertTrue(client.shouldOverrideUrlLoading(webView,
                    "adhoc:{\"functionName\":\"getFlag\",\"arguments\":{\"0\":\"button_color\",\"1\":\"grey\",\"2\":\"show\"}}"));
            // A string flag is passed quoted.
            assertEquals("javascript:show(\"red\")", shadowOf(webView).getLastEvaluatedJavascript());
            client.shouldOverrideUrlLoading(webView,
                    "adhoc:{\"functionName\":\"getFlag\",\"arguments\":{\"0\":\"discount\",\"1\":\"0\",\"2\":\"show\"}}");
            assertEquals("javascript:show(0.15)", shadowOf(webView).getLastEvaluatedJavascript());
            client.shouldOverrideUrlLoading(webView,
                    "adhoc:{\"functionName\":\"getFlag\",\"arguments\":{\"0\":\"discount\",\"1\":\"0.5\",\"2\":\"show\"}}");
            // The default differs from the one before, yet the saved 0.15 is returned again, so
            // the server value wins.
            assertEquals("javascript:show(0.15)", shadowOf(webView).getLastEvaluatedJavascript());
            client.shouldOverrideUrlLoading(webView,
                    "adhoc:{\"functionName\":\"getFlag\",\"arguments\":{\"0\":\"show_banner\",\"1\":\"false\",\"2\":\"show\"}}");
            // A boolean flag arrives unquoted, and true overrides the "false" default.
            assertEquals("javascript:show(true)", shadowOf(webView).getLastEvaluatedJavascript());

            client.shouldOverrideUrlLoading(webView,
                    "adhoc:{\"functionName\":\"track\",\"arguments\":{\"0\":\"web_buy\",\"1\":\"0.5\"}}");
            // The event goes up asynchronously, so the server is polled.
            Sdk.await(() -> server.getEvents().stream().anyMatch(e -> "web_buy".equals(e.optString("key"))));
            // The "0.5" string argument arrives as the number 0.5, compared to within 1e-9.
            assertEquals(0.5, server.getEvents().stream().filter(e -> "web_buy".equals(e.optString("key")))
                    .findFirst().get().optDouble("value"), 1e-9);
        } finally {
            server.stop();
        }
    }
}
