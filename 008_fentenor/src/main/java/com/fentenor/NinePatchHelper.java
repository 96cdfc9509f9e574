package com.fentenor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.fentenor.adhocsdk.AdhocTracker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawables of downloaded .9.png images. A downloaded file is not compiled: its stretch areas are
 * still black pixels in its 1-px border, which createDrawable reads into a nine-patch chunk.
 */
public class NinePatchHelper {

    /**
     * Case-sensitive: "x.9.PNG" does not match.
     */
    public static boolean isNinePatchName(String resName) {
        return resName.endsWith(".9.png");
    }

    static Drawable ninePatchDrawable(Bitmap bitmap) {
        return NinePatchHelper.createNinePatchDrawable(AdhocTracker.sAdhocContext,
                bitmap, "adhoc-ninepatch");
    }

    public static Drawable createNinePatchDrawable(Context context, Bitmap bitmap, String name) {
        return createDrawable(context, bitmap, name);
    }

    /**
     * A plain bitmap drawable when the border marks no stretch area.
     */
    static Drawable createDrawable(Context context, Bitmap bitmap, String srcName) {
        // The content drops the 1-px border on each side, so a 10x8 file gives 8x6. A width or
        // height under 3 leaves zero pixels, and createBitmap throws.
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        List<Integer> xDivs = readDivs(bitmap, true);
        List<Integer> yDivs = readDivs(bitmap, false);
        if (xDivs.isEmpty() || yDivs.isEmpty()) {
            return new BitmapDrawable(context.getResources(), content);
        }
        // One colour slot per patch. Two black runs across give 4 x divs and one run down gives 2
        // y divs, so (4+1)*(2+1) = 15.
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        // 32 header bytes (4 count bytes and 7 ints), then 4 bytes per div and per colour.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors)).order(ByteOrder.nativeOrder());
        // Each count is cast to one byte, so it only fits counts up to 255.
        chunk.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors);
        // offsets of the divs, the four paddings and the offset of the colours: left 0
        for (int i = 0; i < 7; i++) {
            chunk.putInt(0);
        }
        for (int x : xDivs) {
            chunk.putInt(x);
        }
        for (int y : yDivs) {
            chunk.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            // 1 marks each patch as not a single solid colour, so every patch is drawn from the
            // bitmap.
            chunk.putInt(1);
        }
        // The empty Rect gives the drawable zero padding.
        return new NinePatchDrawable(context.getResources(), content, chunk.array(), new Rect(), srcName);
    }

    /**
     * Start and end, in content pixels, of each black run of the top row or the left column.
     */
    private static List<Integer> readDivs(Bitmap bitmap, boolean horizontal) {
        List<Integer> divs = new ArrayList<>();
        int length = (horizontal ? bitmap.getWidth() : bitmap.getHeight()) - 2;
        boolean inside = false;
        for (int i = 0; i < length; i++) {
            int pixel = horizontal ? bitmap.getPixel(i + 1, 0) : bitmap.getPixel(0, i + 1);
            // Only exact opaque black starts a run. Any other pixel ends it, including transparent
            // or near-black ones.
            boolean black = pixel == Color.BLACK;
            if (black != inside) {
                // Each change records an index, so runs come out as start/end pairs. For example,
                // border pixels white, black, black, white give [1, 3].
                divs.add(i);
                inside = black;
            }
        }
        // A run reaching the last content pixel is closed at length.
        if (inside) {
            divs.add(length);
        }
        return divs;
    }
}
