/*
 * Drives AdhocWebViewClient with "adhoc:" JSON URLs, as a page would send them. getFlag answers by
 * evaluating a javascript: call of the named callback on the WebView: numbers are passed bare and
 * other text is passed quoted. A callback that is not a plain name gets no call. track sends
 * decimal values to the server, and ordinary URLs are not intercepted.
 */
package com.fentenor.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fentenor.Sdk;
import com.fentenor.TrackerUtils;
import com.fentenor.stubs.ServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdhocWebViewClientTest {

	/**
	 * Arguments "0", "1" and "2" hold the flag or event name, the value and the callback. They are
	 * inserted without escaping, so the tests pass no double quotes.
	 */
	private static String call(String function, String name, String value, String callback) {
		return "adhoc:{\"functionName\":\"" + function + "\",\"arguments\":{\"0\":\"" + name + "\",\"1\":\"" + value
				+ "\",\"2\":\"" + callback + "\"}}";
	}

	@Test
	public void pageGetsTypedFlagsAndTracksDecimalValues() {
		ServerStub server = Sdk.start("c1");
		try {
			WebView view = new WebView(RuntimeEnvironment.getApplication());
			AdhocWebViewClient client = new AdhocWebViewClient();
			// no_flag has no value from the server, so the default 3.5 comes back as a number.
			client.shouldOverrideUrlLoading(view, call("getFlag", "no_flag", "3.5", "app.onFlag"));
			assertEquals("javascript:app.onFlag(3.5)", shadowOf(view).getLastEvaluatedJavascript());
			assertTrue(client.shouldOverrideUrlLoading(view, call("getFlag", "no_flag", "0", "cb")));
			assertEquals("javascript:cb(0)", shadowOf(view).getLastEvaluatedJavascript());
			// "it's" is not a number, so it is sent double-quoted with the apostrophe kept.
			client.shouldOverrideUrlLoading(view, call("getFlag", "no_flag", "it's", "cb"));
			assertEquals("javascript:cb(\"it's\")", shadowOf(view).getLastEvaluatedJavascript());
			client.shouldOverrideUrlLoading(view, call("getFlag", "no_flag", "true", "alert(1);x"));
			// The last script is still the previous one, so "alert(1);x" was not evaluated as a
			// callback.
			assertEquals("javascript:cb(\"it's\")", shadowOf(view).getLastEvaluatedJavascript());

			TrackerUtils.forceTrackNow(true);
			// Forcing lets the track upload go out at once; the callback is left empty since track
			// answers nothing here.
			client.shouldOverrideUrlLoading(view, call("track", "ratio", "0.5", ""));
			Sdk.await(() -> server.getEvents().stream().anyMatch(e -> "ratio".equals(e.optString("key"))));
			JSONObject event = server.getEvents().stream().filter(e -> "ratio".equals(e.optString("key"))).findFirst().get();
			assertEquals(0.5, event.optDouble("value"), 0);
			// A plain https URL returns false, so the WebView loads it itself.
			assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/"));
		} finally {
			server.stop();
		}
	}
}
