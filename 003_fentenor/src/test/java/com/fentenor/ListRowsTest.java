/*
 * A row change in edit mode has to outlast two things: a local overwrite of the row once scrolling
 * goes idle, and a data change in the adapter. Row 1 must keep the changed text while other rows
 * show their new data.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

	private static String text(ListView list, int child) {
		return ((TextView) list.getChildAt(child)).getText().toString();
	}

	@Test
	public void rowChangeIsAppliedAgainAfterScrollAndDataChange() {
		RenderTestActivity activity = Page.open(true).get();
		ListView list = (ListView) activity.root.getChildAt(8);
		Page.dispatcher.postRender(Page.changeSet());
		Page.await(() -> "changed row".equals(text(list, 1)));

		((TextView) list.getChildAt(1)).setText("rebound");
		// Calls the listener the list now has, which is the wrapper around its own listener, with
		// an idle state. This makes the visible rows render again at once.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("changed row", text(list, 1));

		activity.rows.set(1, "new 1");
		activity.rows.set(3, "new 3");
		activity.adapter.notifyDataSetChanged();
		// Row 3 shows its new data while row 1 still shows the changed text, so the change follows
		// the row's place, not its data.
		Page.await(() -> "new 3".equals(text(list, 3)) && "changed row".equals(text(list, 1)));
	}
}
