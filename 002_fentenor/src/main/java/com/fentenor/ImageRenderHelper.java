/*
 * Loads the image named by a property's value through Picasso and, when the bitmap arrives, sets
 * it on a view either as an ImageView's image or as its background. Each request's Target stays in
 * a static list until it succeeds or fails. The view is held only through a weak reference, so a
 * pending load does not keep it alive.
 */
package com.fentenor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.fentenor.adhocsdk.AdhocTracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 画像渲染工具类
 */
public class ImageRenderHelper {

    /**
     * The true flag makes applyDrawable call setImageDrawable on the ImageView instead of
     * replacing its background.
     */
    protected static void loadImage(ImageView view,Property prop) {
        loadImageInto(view,prop,true);
    }

    protected static void loadImage(View view,Property prop) {
        loadImageInto(view,prop,false);
    }

    /**
     * Holds a strong reference to every Target whose load has not finished, so the anonymous
     * callback stays reachable while the request runs; ensureList creates it lazily.
     */
    private static List<Target> pendingCallbacks;

    private static void ensureList() {
        if (pendingCallbacks == null) {
            pendingCallbacks = new LinkedList<Target>();
        }
    }

    private static void track(Target cb) {
        ensureList();
        pendingCallbacks.add(cb);
    }

    private static void untrack(Target cb) {
        ensureList();
        if (pendingCallbacks.contains(cb)) {
            pendingCallbacks.remove(cb);
        }
    }

    private static void loadImageInto(final View view,Property prop,final boolean ninePatch) {
        final String value = prop.getValue();
        final WeakReference<View> viewRef = new WeakReference<View>(view);
        Target cb = new Target() {
            @Override public void onBitmapLoaded(Bitmap bitmap,Picasso.LoadedFrom source) {
                untrack(this);
                View v = viewRef.get();
                if (v == null) {
                    return;
                }

                // The drawable type follows the loaded name, not the flag: a value ending in
                // ".9.png" becomes a nine-patch drawable, and any other value becomes a plain
                // BitmapDrawable.
                boolean nine = RenderUtils.isNinePatchName(value);
                Drawable loadedDrawable = toDrawable(bitmap,nine);
                applyDrawable(v,ninePatch,loadedDrawable);
                viewRef.clear();
                AdhocManager.getInstance().refresh();
            }

            @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override public void onBitmapFailed(Drawable errorDrawable) {
                untrack(this);
                viewRef.clear();
            }
        };
        track(cb);
        Picasso loader = Picasso.with(AdhocTracker.sAdhocContext);
        loader.load(value).into(cb);
    }

    private static Drawable toDrawable(Bitmap b,boolean isNinePatch) {
        if (isNinePatch) {
            return RenderUtils.ninePatch(b);
        }
        return new BitmapDrawable(b);
    }

    private static void applyDrawable(View view,boolean ninePatch,Drawable dr) {
        if (ninePatch && view instanceof ImageView) {
            ImageView iv = (ImageView)view;
            iv.setImageDrawable(dr);
        } else {
            view.setBackgroundDrawable(dr);
        }
    }
}
