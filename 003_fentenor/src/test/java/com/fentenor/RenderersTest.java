/*
 * Waits for the served change set to reach the page, then checks one property per renderer: the
 * image source colour, the check state, the progress max, the star count, the picker maximum, the
 * plain view's alpha and the root's gravity.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderersTest {

	@Test
	public void eachRendererAppliesItsProperties() {
		RenderTestActivity activity = Page.open(false).get();
		TextView title = (TextView) activity.root.getChildAt(0);
		ImageView image = (ImageView) activity.root.getChildAt(1);
		// The title text and image source show that rendering has started. The extra 100 ms of
		// simulated time lets the remaining properties land before the asserts.
		Page.await(() -> "Hello".contentEquals(title.getText()) && image.getDrawable() != null);
		Page.settle(100);

		// The source must be a plain ColorDrawable of opaque red.
		assertEquals(0xffff0000, ((ColorDrawable) image.getDrawable()).getColor());
		assertTrue(((CheckBox) activity.root.getChildAt(2)).isChecked());
		assertEquals(50, ((ProgressBar) activity.root.getChildAt(3)).getMax());
		assertEquals(3, ((RatingBar) activity.root.getChildAt(4)).getNumStars());
		assertEquals(9, ((NumberPicker) activity.root.getChildAt(5)).getMaxValue());
		// Child 6 is the plain view, whose alpha must be exactly 0.5.
		assertEquals(0.5f, activity.root.getChildAt(6).getAlpha(), 0);
		// 17 is the value of Gravity.CENTER, set on the root LinearLayout.
		assertEquals(17, activity.root.getGravity());
	}
}
