/*
 * The second ImageView, child 9, must get both its source and its background as bitmaps loaded
 * from the served images.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTest {

	@Test
	public void imagesOfThePlaceholderHostComeFromTheStandIn() {
		ImageView image = (ImageView) Page.open(false).get().root.getChildAt(9);
		Page.await(() -> image.getDrawable() instanceof BitmapDrawable && image.getBackground() instanceof BitmapDrawable);
		// A width of 4 shows that the served image itself was decoded.
		assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}
}
