/*
 * While the page is resumed, every new layout renders the change set again, so a local edit of the
 * title is undone. After a pause the current activity is null, and an edit survives a layout.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RenderLifecycleTest {

	@Test
	public void resumedPageIsRenderedAgainAfterEachLayoutUntilPaused() {
		ActivityController<RenderTestActivity> page = Page.open(false);
		RenderTestActivity activity = page.get();
		TextView title = (TextView) activity.root.getChildAt(0);
		Page.await(() -> "Hello".contentEquals(title.getText()));
		assertSame(activity, RenderManager.getInstance().getCurrentActivity());

		title.setText("typed");
		// Only a layout pass is requested, so "Hello" coming back shows that layouts trigger the
		// render.
		activity.root.requestLayout();
		Page.await(() -> "Hello".contentEquals(title.getText()));

		page.pause();
		assertNull(RenderManager.getInstance().getCurrentActivity());
		title.setText("typed");
		activity.root.requestLayout();
		// Gives 300 ms of simulated time for any render to run; the text must stay "typed".
		Page.settle(300);
		assertEquals("typed", title.getText().toString());
	}
}
