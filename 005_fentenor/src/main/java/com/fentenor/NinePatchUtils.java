package com.fentenor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a downloaded nine-patch PNG, which still has its 1-px border of black marks, into a
 * NinePatchDrawable: the top and left marks are the stretchable areas, the bottom and right ones
 * the content padding.
 */
public class NinePatchUtils {

	private static final int NO_COLOR = 1;

	public static Drawable createDrawable(Context context, Bitmap raw, String srcName) {
		int width = raw.getWidth() - 2;
		int height = raw.getHeight() - 2;
		List<Integer> xDivs = marks(raw, true, 0);
		List<Integer> yDivs = marks(raw, false, 0);
		List<Integer> xPadding = marks(raw, true, height + 1);
		List<Integer> yPadding = marks(raw, false, width + 1);
		Rect padding = new Rect(xPadding.isEmpty() ? 0 : xPadding.get(0), yPadding.isEmpty() ? 0 : yPadding.get(0),
				xPadding.isEmpty() ? 0 : width - xPadding.get(xPadding.size() - 1),
				yPadding.isEmpty() ? 0 : height - yPadding.get(yPadding.size() - 1));
		// the serialized chunk: sizes, offsets left 0, padding, then divs and one colour hint a region
		int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
		ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors)).order(ByteOrder.nativeOrder());
		chunk.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors).putInt(0).putInt(0);
		chunk.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom).putInt(0);
		for (int div : xDivs) {
			chunk.putInt(div);
		}
		for (int div : yDivs) {
			chunk.putInt(div);
		}
		for (int i = 0; i < colors; i++) {
			chunk.putInt(NO_COLOR);
		}
		Bitmap content = Bitmap.createBitmap(raw, 1, 1, width, height);
		return new NinePatchDrawable(context.getResources(), content, chunk.array(), padding, srcName);
	}

	/**
	 * Start and end (exclusive) of each run of black marks on the border row (horizontal) or column
	 * at line, counted inside the border.
	 */
	private static List<Integer> marks(Bitmap raw, boolean horizontal, int line) {
		List<Integer> edges = new ArrayList<Integer>();
		int length = (horizontal ? raw.getWidth() : raw.getHeight()) - 2;
		boolean inside = false;
		for (int i = 0; i <= length; i++) {
			boolean black = i < length && (horizontal ? raw.getPixel(i + 1, line) : raw.getPixel(line, i + 1)) == Color.BLACK;
			if (black != inside) {
				edges.add(i);
				inside = black;
			}
		}
		return edges;
	}
}
