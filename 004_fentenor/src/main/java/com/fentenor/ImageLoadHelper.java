/*
 * Loads remote images into views through Picasso. Each pending Picasso target is kept in a static
 * list so it stays strongly reachable until it reports success or failure. Before a load, the view
 * is tagged with a string built from the value; when the bitmap arrives, the callback compares
 * that tag again and draws only if the view still expects the same value, so the latest load for a
 * view wins. preloadImages scans a JSON string for image URLs and fetches each one with a callback
 * that does nothing but leave the list.
 */
package com.fentenor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fentenor.adhocsdk.AdhocTracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLoadHelper {

    /**
     * Created on first use by ensureCallbackList. A callback enters before its load starts and
     * leaves in its success or failure handler.
     */
    private static List<Target> callbacks;

    public static void loadImage(final ImageView imageView, PropertyItem item) {
        // true makes applyDrawable set the image content rather than the background.
        loadImageInto(imageView, item, true);
    }

    public static void loadImage(final View view, PropertyItem item) {
        // false sends the drawable to the background, even when the view happens to be an
        // ImageView.
        loadImageInto(view, item, false);
    }


    private static void ensureCallbackList() {
        if (null == callbacks) {
            callbacks = new LinkedList<>();
        }
    }

    private static void addCallback(Target callback) {
        ensureCallbackList();
        callbacks.add(callback);
    }

    private static void removeCallback(Target callback) {
        ensureCallbackList();
        callbacks.remove(callback);
    }


    private static void loadImageInto(final View view, PropertyItem item, final boolean isImageView) {

        String value = item.getValue();
        // Example: value "a.png" gives tag "ADHOC_a.png". The same string is compared again in
        // onBitmapLoaded.
        final String tag = "ADHOC_" + value;
        if (view == null) {
            AdhocLog.debug("TargetList", "loadImage -------- view is null return ");
            return;
        }
        int adhoc_tester_editor_in = AdhocTracker.sAdhocContext.getResources().getIdentifier("adhoc_tester_editor_in", "string", AdhocTracker.sAdhocContext.getPackageName());
        AdhocLog.debug("TargetList", "loadImage -------- url is " + value);
        // Overwrites any earlier tag, which makes an older load still pending for this view
        // discard its bitmap when it arrives.
        view.setTag(adhoc_tester_editor_in, tag);

        // Only a weak reference reaches the callback, so a pending load does not keep the view
        // alive.
        final WeakReference<View> viewRef = new WeakReference<View>(view);

        ImageLoadCallback callback = new ImageLoadCallback(viewRef, value, tag, isImageView);
        // Registered before into() because Picasso may deliver a cached bitmap synchronously
        // inside that call, and the handler's removal must then find the callback in the list.
        addCallback(callback);

        Picasso.with(AdhocTracker.sAdhocContext)
                .load(HttpManager.resolve(value))
                .into(callback);

    }


    /**
     * Nine-patch bitmaps go through ViewRenderUtils; all others become a plain BitmapDrawable.
     */
    private static Drawable makeDrawable(Bitmap bitmap, boolean isNinePatch) {
        if (isNinePatch) {
            return ViewRenderUtils.createNinePatchDrawable(bitmap);
        } else {
            return new BitmapDrawable(bitmap);
        }
    }

    /**
     * The image content is set only when the caller asked for it and the view really is an
     * ImageView; otherwise the drawable becomes the background.
     */
    private static void applyDrawable(View view, boolean isImageView, Drawable drawable) {
        if (isImageView && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Returns -1 for null or empty input; otherwise it returns the number of matches fetched,
     * which can be 0.
     */
    public static int preloadImages(String json) {
        if (TextUtils.isEmpty(json)) {
            return -1;
        }

        // Matches http or https addresses with no double quote inside, not followed directly by a
        // second http, and ending in png, jpeg or jpg; (?i) makes only the extension
        // case-insensitive. The lazy quantifier stops at the first such extension, so for a quoted
        // https address ending in x.JPG the match ends at JPG, before the closing quote.
        Pattern pattern = Pattern.compile("http(s)?://(?!http)[^\"]*?\\.(?i)(png|jpeg|jpg)");
        Matcher matcher = pattern.matcher(json);

        int count = 0;
        while (matcher.find()) {
            String url = matcher.toMatchResult().group();
            PreloadCallback callback = new PreloadCallback();
            callback.setUrl(url);
            // Kept in the list until Picasso reports back; the fetched bitmap itself is dropped.
            addCallback(callback);
            AdhocLog.warn("TargetList", "preload img:" + url);
            Picasso.with(AdhocTracker.sAdhocContext)
                    .load(HttpManager.resolve(url))
                    .into(callback);
            ++count;
        }

        AdhocLog.warn("TargetList", "preload count " + count);
        return count;
    }

    /**
     * Listener used only to start fetches; it only leaves the list when done.
     */
    public static class PreloadCallback implements Target {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void onPrepareLoad(Drawable placeholderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
            removeCallback(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            removeCallback(this);
        }
    }


    /**
     * Tracks one view load: the weakly held view, the value it was started for, the tag it expects
     * to find, and whether to set image content or background.
     */
    public static class ImageLoadCallback implements Target {

        private WeakReference<View> viewRef = null;
        private String url = null;
        private String tag = null;
        private boolean isImageView;

        public String getUrl() {
            return url;
        }

        public ImageLoadCallback(WeakReference<View> viewRef, String url, String tag, boolean isImageView) {
            this.viewRef = viewRef;
            this.url = url;
            this.tag = tag;
            this.isImageView = isImageView;
        }

        @Override
        public void onPrepareLoad(Drawable placeholderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
            // Leaves the list first, so every return path below has already released the callback.
            removeCallback(this);
            View v = viewRef.get();
            if (v == null) {
                return;
            }
            int adhoc_tester_editor_in = AdhocTracker.sAdhocContext.getResources().getIdentifier("adhoc_tester_editor_in", "string", AdhocTracker.sAdhocContext.getPackageName());

            // If the tag was cleared from the view, the bitmap is dropped.
            Object target = v.getTag(adhoc_tester_editor_in);
            if (target == null) {
                return;
            }

            String targetStr = target.toString();

            // Only the most recent load for this view may draw. If loadImage has retagged the view
            // since this load began, this bitmap is stale and is discarded.
            if (tag.equals(targetStr)) {
                AdhocLog.debug("TargetList", "onBitmapLoaded -------- same  from = " + from);
            } else {
                AdhocLog.debug("TargetList", "onBitmapLoaded -------- not same");
                AdhocLog.debug("TargetList", "onBitmapLoaded -------- old tag = " + tag);
                AdhocLog.debug("TargetList", "onBitmapLoaded -------- new tag = " + targetStr);
                viewRef.clear();
                return;
            }

            // Whether the image is nine-patch is decided from the URL, not from the bitmap.
            Drawable drawable = makeDrawable(resource, ViewRenderUtils.isNinePatch(url));
            applyDrawable(v, isImageView, drawable);
            viewRef.clear();

            // Only a network fetch triggers a sync refresh; bitmaps served from a cache do not.
            if (from == Picasso.LoadedFrom.NETWORK) {
                SyncController.getInstance().refreshSync();
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Failure only releases the callback and the view reference; the view keeps whatever
            // it showed.
            ImageLoadHelper.removeCallback(ImageLoadCallback.this);
            viewRef.clear();
        }
    }

}
