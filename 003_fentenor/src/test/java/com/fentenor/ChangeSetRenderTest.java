/*
 * Renders the served change set onto the plain view, then checks three things. A null render
 * re-applies the last set over a local edit, a reset restores the exact colour the view had
 * before, and a delayed reset holds the change until its delay has passed.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeSetRenderTest {

	private static final int RED = 0xffff0000;
	// nearly transparent, so a reset must keep the color's leading zero
	private static final int FAINT = 0x0800ff00;

	@Test
	public void changeSetIsRenderedReplayedAndResetAtOnceOrLater() {
		// Child 6 of the test page is the plain View with a 100 by 20 layout.
		View plain = Page.open(true).get().root.getChildAt(6);
		plain.setBackgroundColor(FAINT);
		JSONObject changeSet = Page.changeSet();

		Page.dispatcher.postRender(changeSet);
		Page.await(() -> Page.color(plain) == RED);
		plain.setBackgroundColor(0xff0000ff);
		// After a local edit to blue, a render with no change set must bring red back.
		Page.dispatcher.postRender(null);
		Page.await(() -> Page.color(plain) == RED);

		Page.dispatcher.postRenderReset(null);
		Page.await(() -> Page.color(plain) == FAINT);
		// The reset flag has to be cleared once the reset has run.
		assertFalse(RenderCoordinator.getInstance().resetMode);

		Page.dispatcher.postRender(changeSet);
		Page.await(() -> Page.color(plain) == RED);
		// With a 1000 ms delay, the view is still red at 500 ms of simulated time and reverts only
		// later.
		Page.dispatcher.postRenderResetDelayed(changeSet, 1000);
		Page.settle(500);
		assertEquals(RED, Page.color(plain));
		Page.await(() -> Page.color(plain) == FAINT);
	}
}
