/*
 * Checks how the visual config reaches the render data after RenderLifecycle.start. The flags then
 * hold no "__visualexperiment__" flag and no "exp_visual" experiment, visual editing is on, and
 * the page already has one change. After a forced refresh the page has no stats until an activity
 * resumes. It then has one stat, and the first child shows the rendered text.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderConfigTest {

	private static final String PAGE = RenderTestActivity.class.getName();

	@Test
	public void visualExperimentOfTheFlagsIsLoadedAtStartAndRefreshedOnResume() {
		ServerStub server = Sdk.start("app-key-004", "v1");
		try {
			RenderLifecycle.start();
			assertNull(ExperimentManager.getInstance().getFlag("__visualexperiment__"));
			assertFalse(ExperimentManager.getInstance().getExperiments().toString().contains("exp_visual"));
			assertTrue(AdhocEventStore.visualEditingEnabled);
			assertEquals(1, RenderDataManager.getInstance().getChanges(PAGE).size());

			// After forceRefresh the page's stats read null until the resume's refresh runs.
			RenderDataManager.getInstance().forceRefresh();
			assertNull(RenderDataManager.getInstance().getStats(PAGE));
			RenderTestActivity activity = Robolectric.buildActivity(RenderTestActivity.class).setup().get();
			// Idling the main looper runs the render that the resumed activity posted.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, RenderDataManager.getInstance().getStats(PAGE).size());
			assertEquals("Welcome", ((TextView) activity.child(0)).getText().toString());
		} finally {
			server.stop();
		}
	}
}
