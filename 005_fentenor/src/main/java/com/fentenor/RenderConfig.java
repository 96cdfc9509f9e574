package com.fentenor;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * State of the renders: reset mode, the editor switch for render reports, and the drawables a view
 * had before a change touched them (the first saved stays, so a reset puts back the view's own).
 */
public class RenderConfig {

	/**
	 * Volatile, so a change made on one thread is seen by renders on others.
	 */
	public volatile boolean resetMode;

	private final RenderTracker tracker = new RenderTracker();
	/**
	 * Weak keys let an entry go once its key object is held nowhere else.
	 */
	private final DrawableStore originals = new DrawableStore(new WeakHashMap<Object, Map<String, Drawable>>());

	public static RenderConfig getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Built when getInstance first runs; class initialisation makes it happen once.
	 */
	static class Holder {
		private static final RenderConfig INSTANCE = new RenderConfig();
	}

	public RenderTracker getTracker() {
		return tracker;
	}

	/**
	 * Renders are reported while the visual editor is on.
	 */
	public boolean isTrackEnabled() {
		return EditorState.isEditing();
	}

	public DrawableStore getOriginals() {
		return originals;
	}

	/**
	 * Redraws the current screen once a loaded image is on its view.
	 */
	public void onImageRendered() {
		Activity activity = ActivityTracker.getInstance().getCurrentActivity();
		// With no activity tracked there is nothing to redraw.
		if (activity != null) {
			activity.getWindow().getDecorView().invalidate();
		}
	}
}
