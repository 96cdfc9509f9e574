package com.fentenor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Drawables of downloaded .9.png images.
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

    /**
     * A bitmap without a nine-patch chunk is drawn as it is.
     */
    public static Drawable createNinePatchDrawable(Context context, Bitmap bitmap, String name) {
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), name);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
