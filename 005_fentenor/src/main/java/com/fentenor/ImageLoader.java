/*
 * Loads an image named by a property's new value through Picasso and, once the bitmap arrives,
 * sets it as an ImageView's drawable or as a view's background. The two loadImage overloads differ
 * only in the flag that selects the ImageView path. loadImageInto builds a target that holds the
 * view weakly, adds it to the static pending list and starts the request. Each callback removes
 * its target from that list, so a target stays reachable only while its load is outstanding.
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

public class ImageLoader {
	
	// targets whose image load is still in progress
	private static List<Target> pendingTargets;

	protected static void loadImage(ImageView view, ViewProperty property) {
		loadImageInto(view, property, true);
	}
	
	protected static void loadImage(View view, ViewProperty property) {
		loadImageInto(view, property, false);
	}
	
	
	/**
	 * Creates the list lazily on the first add or remove, so the static field needs no
	 * initializer.
	 */
	private static void ensurePendingList() {
		if (pendingTargets == null) {
			pendingTargets = new LinkedList<Target>();
		}
	}
	
	/**
	 * The list holds strong references that keep each anonymous target alive until a callback
	 * fires, since Picasso itself holds targets only weakly.
	 */
	private static void addPendingTarget(Target target) {
		ensurePendingList();
		pendingTargets.add(target);
	}
	
	private static void removePendingTarget(Target target) {
		ensurePendingList();		
		pendingTargets.remove(target);
	}
	
	private static void loadImageInto(final View view, final ViewProperty property, final boolean to_imageView) {
		final String url = property.getNewValue();
		// Held weakly so that a slow download does not keep a detached view alive; if the
		// reference has been cleared, the success callback returns without drawing.
		final WeakReference<View> viewRef = new WeakReference<View>(view);

		Target target = new Target() {

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
				removePendingTarget(this);
				View view = viewRef.get();
				if(view == null) {
					return;
				}
				
				Drawable drawable = toDrawable(bitmap, ViewRenderUtils.isNinePatch(url));
				applyDrawable(view, to_imageView, drawable);
				viewRef.clear();
				// Only a successful render on a view that is still alive notifies the config; a
				// failure just drops the target.
				RenderConfig.getInstance().onImageRendered();
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				removePendingTarget(this);
				viewRef.clear();
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				
			}
		};
		
		addPendingTarget(target);
		Picasso.with(AdhocTracker.sAdhocContext).load(HttpManager.resolve(url)).into(target);
	}
	
	private static Drawable toDrawable(Bitmap bitmap, boolean isNinepatch) {
		if(isNinepatch) {
			return ViewRenderUtils.toNinePatchDrawable(bitmap);
		}
		
		return new BitmapDrawable(bitmap);
	}
	
	private static void applyDrawable(View view, boolean to_imageView, Drawable drawable) {
		// Only the ImageView overload sets the flag, so a view passed through the View overload
		// gets the image as its background even when it is an ImageView.
		if(to_imageView && (view instanceof ImageView)) {
			((ImageView)view).setImageDrawable(drawable);
		}else {
			view.setBackgroundDrawable(drawable);
		}		
	}

}
