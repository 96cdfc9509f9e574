package com.fentenor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a downloaded ".9.png" bitmap, whose 1-px border marks the stretchable areas, into a
 * NinePatchDrawable.
 */
public class NinePatchUtils {

    /**
     * Without black marks on the top and left border the bitmap is drawn as it is.
     */
    public static Drawable create(Context context, Bitmap bitmap, String name) {
        // The bitmap needs at least 3x3 px, or the 1-px border crop has no width or height.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        List<Integer> xDivs = marks(bitmap, width, true);
        List<Integer> yDivs = marks(bitmap, height, false);
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width - 2, height - 2);
        if (xDivs.isEmpty() || yDivs.isEmpty()) {
            return new BitmapDrawable(context.getResources(), content);
        }
        // The header is 4 bytes plus 7 ints, which is 32 bytes. After it come one int per div,
        // then 9 ints.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size()) + 4 * 9)
                .order(ByteOrder.nativeOrder());
        // The counts are cast to byte, so each list must stay small enough to fit.
        chunk.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) 9);
        chunk.putInt(0).putInt(0);
        chunk.putInt(0).putInt(0).putInt(0).putInt(0);
        chunk.putInt(0);
        for (int x : xDivs) {
            chunk.putInt(x);
        }
        for (int y : yDivs) {
            chunk.putInt(y);
        }
        for (int i = 0; i < 9; i++) {
            chunk.putInt(1);
        }
        return new NinePatchDrawable(context.getResources(), new NinePatch(content, chunk.array(), name));
    }

    /**
     * Start and end (exclusive) of each run of black pixels on the top row or the left column,
     * in content coordinates.
     */
    private static List<Integer> marks(Bitmap bitmap, int length, boolean top) {
        List<Integer> divs = new ArrayList<>();
        boolean inside = false;
        for (int i = 1; i < length - 1; i++) {
            int pixel = top ? bitmap.getPixel(i, 0) : bitmap.getPixel(0, i);
            // Only exactly opaque black is a mark; dark grey or translucent black is not.
            boolean black = pixel == 0xFF000000;
            if (black != inside) {
                // Shifting by one turns bitmap coordinates into content coordinates. Example:
                // black pixels 3 to 5 on a 10-px row give divs 2 and 5.
                divs.add(i - 1);
                inside = black;
            }
        }
        if (inside) {
            // A run that reaches the last inner pixel is closed at the content edge, width minus
            // 2.
            divs.add(length - 2);
        }
        return divs;
    }
}
