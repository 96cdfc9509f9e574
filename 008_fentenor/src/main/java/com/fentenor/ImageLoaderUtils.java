/*
 * Loads an image URL through Picasso and puts the result on a view, either as an ImageView's image
 * or as any view's background. Each load builds a Target callback that holds the view only weakly.
 * The callback is kept in a static list while the load runs and removed on success or failure. The
 * URL goes through HttpManager.resolve before loading, while nine-patch handling is chosen from
 * the unresolved URL.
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

public class ImageLoaderUtils {

  /**
   * Strong references to in-flight callbacks. Picasso keeps Target objects only weakly, so without
   * this list a callback could be collected before it fires. The list is created lazily on the
   * first add or remove.
   */
  private static List<Target> pendingLoads;

  // 加载图片并设置为 imageView 的内容
  protected static void loadImageView(ImageView imageView, RenderProperty imageProperty) {
    loadImageInto(imageView, imageProperty, true);
  }

  protected static void loadBackground(View view, RenderProperty imgProperty) {
    loadImageInto(view, imgProperty, false);
  }

  private static void ensurePendingLoads() {
    if (pendingLoads == null) {
      pendingLoads = new LinkedList<Target>();
    }
  }

  private static void addPendingLoad(Target imageLoadCallback) {
    ensurePendingLoads();
    pendingLoads.add(imageLoadCallback);
  }

  private static void removePendingLoad(Target imageLoadCallback) {
    ensurePendingLoads();
    pendingLoads.remove(imageLoadCallback);
  }

  private static void loadImageInto(final View view, final RenderProperty imgProperty,
                                      final boolean useForegroundDrawable) {

    final String url = imgProperty.getValue();

    // Weak so a pending download does not keep a detached view, and the activity behind it, in
    // memory; cleared once the load ends either way.
    final WeakReference<View> viewRef = new WeakReference<View>(view);

    final Target imageLoadCallback = new Target() {
      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        removePendingLoad(this);

        // view 已被回收时不再处理
        View ref = viewRef.get();
        if (ref == null) {
          return;
        }
        // 生成要设置的drawable
        boolean useResolver = NinePatchHelper.isNinePatchName(url);
        Drawable d = createDrawable(bitmap, useResolver);
        // 设置 drawable 到对应的 view 上
        setDrawable(ref, useForegroundDrawable, d);
        viewRef.clear();
      }

      @Override
      public void onBitmapFailed(Drawable errorDrawable) {
        removePendingLoad(this);
        viewRef.clear();
      }

      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable) {

      }
    };
    addPendingLoad(imageLoadCallback);

    Picasso.with(AdhocTracker.sAdhocContext).load(HttpManager.resolve(url)).into(imageLoadCallback);
  }


  // 生成要设置的drawable
  private static Drawable createDrawable(Bitmap processed, boolean useResolver) {
    Drawable d;
    if (useResolver) {
      d = NinePatchHelper.ninePatchDrawable(processed);
    } else {
      d = new BitmapDrawable(processed);
    }
    return d;
  }

  // 设置 drawable 到对应的 view 上
  private static void setDrawable(View view, boolean useForegroundDrawable, Drawable d) {
    // The foreground path needs both the flag and an ImageView. loadBackground passes false, so it
    // always sets the background, and a non-ImageView with the flag set also falls back to the
    // background.
    if (useForegroundDrawable && view instanceof ImageView) {
      ImageView imageView = (ImageView) view;
      imageView.setImageDrawable(d);
    } else {
      view.setBackgroundDrawable(d);
    }
  }

}
