/*
 * Downloads the image whose URL is a property's value through Picasso and shows it either as an
 * ImageView's picture or as any view's background. Each request's Target stays in a static list
 * from the time it is queued until it succeeds or fails, while the view itself is held only
 * weakly. On success the bitmap is wrapped as a nine-patch or plain drawable and applied, and the
 * render coordinator is asked to refresh.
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

public class ImageViewLoader {

    /**
     * Strong references to Picasso targets still in flight. Picasso keeps targets only weakly, so
     * without this list an anonymous callback could be collected before it fires.
     */
    private static List<Target> pendingCallbacks;

    protected static void loadIntoImageView(ImageView imageView, Property property) {
        loadImage(imageView, property, true);
    }

    protected static void loadIntoView(View view, Property property) {
        loadImage(view, property, false);
    }

    /**
     * The list is created lazily on the first add or remove, so both helpers work whichever is
     * called first.
     */
    private static void ensureCallbackList() {
        if (pendingCallbacks == null) {
            pendingCallbacks = new LinkedList<>();
        }
    }

    private static void addCallback(Target imageCallback) {
        ensureCallbackList();
        pendingCallbacks.add(imageCallback);
    }

    private static void removeCallback(Target imageCallback) {
        ensureCallbackList();
        pendingCallbacks.remove(imageCallback);
    }

    /**
     * isImageView chooses between setting the content and the background. The URL is read once
     * here and reused later for the nine-patch check.
     */
    private static void loadImage(final View view, final Property property, final boolean isImageView) {
        final String imageUrl = property.getValue();


        // A weak reference keeps a slow download from holding a detached view alive. If the view
        // has been collected when the bitmap arrives, the result is dropped.
        final WeakReference<View> viewRef = new WeakReference<View>(view);

        final Target callback = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // The callback is removed before the null check, so it is released even when the
                // view is already gone.
                ImageViewLoader.removeCallback(this);
                View view = viewRef.get();
                if (view == null) {
                    return;
                }

                Drawable drawable;
                // Whether the image is a nine-patch is decided from its URL alone.
                boolean isNinePatch = DrawableUtils.isNinePatchImage(imageUrl);
                drawable = toDrawable(bitmap, isNinePatch);

                applyDrawable(view, isImageView, drawable);
                viewRef.clear();

                // Requests a refresh only after the new drawable is in place.
                RenderCoordinator.getInstance().refresh();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure the view keeps what it showed before. Only the callback and the weak
                // reference are released.
                removeCallback(this);
                viewRef.clear();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        addCallback(callback);
        Picasso.with(AdhocTracker.sAdhocContext)
                .load(HttpManager.resolve(imageUrl))
                .into(callback);
    }

    private static Drawable toDrawable(Bitmap bitmap, boolean isNinePatch) {
        Drawable drawable;

        if (isNinePatch) {
            drawable = DrawableUtils.toNinePatchDrawable(bitmap);
        } else {
            drawable = new BitmapDrawable(bitmap);
        }

        return drawable;
    }

    private static void applyDrawable(View view, boolean isImageView, Drawable drawable) {
        // If isImageView is true but the view is not an ImageView, the drawable becomes the
        // background instead.
        if (isImageView && (view instanceof ImageView)) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

}
