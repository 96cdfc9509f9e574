/*
 * Robolectric tests of ViewRenderUtils. renderAll is run on each widget kind and the values it
 * sets are read back. resolveChildView follows a ViewLocation path through a layout and into a
 * ViewPager's page. Each test starts a stub server through Sdk.start and stops it in tearDown, so
 * tests do not share one.
 */
package com.fentenor;

import static com.fentenor.ViewRendererTest.data;
import static com.fentenor.ViewRendererTest.prop;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewRenderUtilsTest {
	private ServerStub server;
	private Activity activity;

	@Before
	public void setUp() {
		server = Sdk.start("c5");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void renderAllAppliesWidgetProperties() throws Exception {
		LinearLayout layout = new LinearLayout(activity);
		NumberPicker picker = new NumberPicker(activity);
		CheckBox box = new CheckBox(activity);
		ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		RatingBar rating = new RatingBar(activity);
		// A second RatingBar, because its star count, rating and step differ from the first bar's.
		RatingBar halves = new RatingBar(activity);
		ViewRenderUtils.renderAll(layout, data(prop("orientation", "1", null)));
		ViewRenderUtils.renderAll(picker, data(prop("max_value", "9", null)));
		ViewRenderUtils.renderAll(box, data(prop("checked", "true", null)));
		// Max is listed before progress. 40 would fit the default max anyway, but the order
		// matches how a real change lowers the bound.
		ViewRenderUtils.renderAll(bar, data(prop("max", "50", null), prop("progress", "40", null)));
		ViewRenderUtils.renderAll(rating, data(prop("step_size", "1", null), prop("rating", "2", null)));
		// Six stars with rating 2.5 and a step of 0.5; the check below expects the half star kept.
		ViewRenderUtils.renderAll(halves, data(prop("num_stars", "6", null), prop("rating", "2.5", null), prop("step_size", "0.5", null)));
		assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
		assertEquals(9, picker.getMaxValue());
		assertTrue(box.isChecked());
		assertEquals(40, bar.getProgress());
		assertEquals(1f, rating.getStepSize(), 0);
		assertEquals(2f, rating.getRating(), 0);
		assertEquals(2.5f, halves.getRating(), 0);
	}

	@Test
	public void resolveChildViewWalksThePathIntoTheCurrentPagerPage() {
		LinearLayout root = new LinearLayout(activity);
		TextView first = new TextView(activity);
		ViewPager pager = new ViewPager(activity);
		// Both pages are built ahead, and the adapter hands them out by position. Only page 0
		// holds the TextView the path must reach.
		final FrameLayout[] pages = {new FrameLayout(activity), new FrameLayout(activity)};
		TextView onPage = new TextView(activity);
		pages[0].addView(onPage);
		// After setup the pager's current item is 0, so instantiateItem adds pages[0] and onPage
		// sits in the page on screen.
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return pages.length;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}
		});
		root.addView(first);
		root.addView(pager);
		activity.setContentView(root);
		// Running the queued main-looper work lets the pager instantiate its pages before any path
		// is resolved.
		shadowOf(Looper.getMainLooper()).idle();
		String name = activity.getClass().getName();

		// Per the assertions, the third step's child index picks among root's children: 1 gives
		// the pager and 0 the TextView. The two index-0 steps after the pager step reach onPage
		// inside page 0.
		ViewLocation[] toPager = {new ViewLocation(name, 0, -1), new ViewLocation(name, 0, -1), new ViewLocation(name, 1, 0)};
		ViewLocation[] intoPage = {toPager[0], toPager[1], toPager[2], new ViewLocation(name, 0, -1), new ViewLocation(name, 0, -1)};
		ViewLocation[] toFirst = {toPager[0], toPager[1], new ViewLocation(name, 0, -1)};
		assertSame(onPage, ViewRenderUtils.resolveChildView(name, root, intoPage));
		assertSame(pager, ViewRenderUtils.resolveChildView(name, root, toPager));
		assertSame(first, ViewRenderUtils.resolveChildView(name, root, toFirst));
		// The same path under another activity name gives null, so the path's activity name must
		// match the one passed.
		assertNull(ViewRenderUtils.resolveChildView("other.Activity", root, toFirst));
	}
}
