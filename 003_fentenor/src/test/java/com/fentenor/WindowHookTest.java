/*
 * Checks two cases. Outside editing, the window callback is still the activity. After editing is
 * turned on and the page resumes, touches pass through the installed hook: the button's own click
 * still runs once, and the touched view's info is logged under the tag "ListViewBinder".
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WindowHookTest {

	@Test
	public void inEditModeTouchesPassTheHookThatPicksTheTouchedView() {
		ActivityController<RenderTestActivity> page = Page.open(false);
		RenderTestActivity activity = page.get();
		// Without edit mode no hook replaces the window callback.
		assertSame(activity, activity.getWindow().getCallback());

		EditorState.setEditing(true);
		// The pause and resume after setEditing(true) let the resume install the hook with editing
		// on.
		page.pause().resume();
		View button = activity.root.getChildAt(7);
		int[] at = new int[2];
		button.getLocationOnScreen(at);
		// Touches land at the button's centre in screen coordinates, so the hook's hit test finds
		// the button.
		float x = at[0] + button.getWidth() / 2f;
		float y = at[1] + button.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Both events go through the window callback, which is now the hook, not straight to the
		// view.
		activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		Page.settle(100);

		assertEquals(1, activity.clicks);
		// The logged info must hold the picked view's text, "Buy".
		assertTrue(ShadowLog.getLogsForTag("ListViewBinder").stream().anyMatch(l -> l.msg.contains("\"text\":\"Buy\"")));
	}
}
