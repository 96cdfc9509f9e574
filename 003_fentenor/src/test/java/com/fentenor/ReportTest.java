/*
 * In edit mode a render records each property it changes with the value it replaced. The test
 * checks that the plain view's background record carries the green the page set, "#ff00ff00", and
 * that a reset removes the record.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Test
	public void renderedPropertiesAreRecordedWithTheirOldValueUntilReset() {
		RenderTestActivity activity = Page.open(true).get();
		RenderTracker tracker = RenderCoordinator.getInstance().getEventTracker();
		Page.dispatcher.postRender(Page.changeSet());
		Page.await(() -> find(tracker, activity) != null);
		assertEquals("#ff00ff00", find(tracker, activity).optString("old_value"));

		Page.dispatcher.postRenderReset(null);
		Page.await(() -> find(tracker, activity) == null);
	}

	private static JSONObject find(RenderTracker tracker, RenderTestActivity activity) {
		// Holds the tracker's monitor for the whole iteration over its renders map.
		synchronized (tracker) {
			// getOrDefault gives an empty map while nothing is recorded for this activity, so the
			// result is null instead of an exception.
			for (JSONObject record : tracker.renders.getOrDefault(activity, new HashMap<>()).values()) {
				// Only background records whose old value is a colour string count, which leaves
				// out non-colour backgrounds.
				if ("background".equals(record.optString("property")) && record.optString("old_value").startsWith("#")) {
					return record;
				}
			}
			return null;
		}
	}
}
