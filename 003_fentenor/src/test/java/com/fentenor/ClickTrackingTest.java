/*
 * With tracking forced on, the Buy button and list row 2 get TrackingClickListener. Clicks must
 * still run the button's own listener and must send the events "tap_button" and "tap_row" to the
 * test server.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickTrackingTest {

	/**
	 * Scans every event the test server has received for one whose "key" equals the name.
	 */
	private static boolean received(String event) {
		for (JSONObject e : Page.server.getEvents()) {
			if (event.equals(e.optString("key"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void clicksOnBoundViewsAndRowsReachTheStandIn() {
		RenderTestActivity activity = Page.open(false).get();
		TrackerUtils.forceTrackNow(true);
		View button = activity.root.getChildAt(7);
		ListView list = (ListView) activity.root.getChildAt(8);
		// Clicking waits until both listeners are bound, because binding happens while the looper
		// runs.
		Page.await(() -> ViewChanger.getOnClickListener(button) instanceof TrackingClickListener
				&& ViewChanger.getOnClickListener(list.getChildAt(2)) instanceof TrackingClickListener);

		button.performClick();
		// The original listener counted exactly one click, so the wrapper passes the click on
		// once.
		assertEquals(1, activity.clicks);
		Page.await(() -> received("tap_button"));
		list.getChildAt(2).performClick();
		Page.await(() -> received("tap_row"));
	}
}
