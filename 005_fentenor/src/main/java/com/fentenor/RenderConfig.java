package com.fentenor;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * State of the renders: reset mode, the editor switch for render reports, and the drawables a view
 * had before a change touched them (the first saved stays, so a reset puts back the view's own).
 */
public class RenderConfig {

	public volatile boolean resetMode;

	private final RenderTracker tracker = new RenderTracker();
	private final Map<RenderData, Map<String, Drawable>> originals = new WeakHashMap<RenderData, Map<String, Drawable>>();

	public static RenderConfig getInstance() {
		return Holder.INSTANCE;
	}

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

	public synchronized void saveOriginal(RenderData data, String key, Drawable drawable) {
		Map<String, Drawable> saved = originals.get(data);
		if (saved == null) {
			saved = new HashMap<String, Drawable>();
			originals.put(data, saved);
		}
		// a copy with its own state, which later changes of the view's drawable leave alone
		if (!saved.containsKey(key)) {
			saved.put(key, drawable == null || drawable.getConstantState() == null ? drawable : drawable.getConstantState().newDrawable().mutate());
		}
	}

	public synchronized Drawable getOriginal(RenderData data, String key) {
		Map<String, Drawable> saved = originals.get(data);
		return saved == null ? null : saved.get(key);
	}

	/**
	 * Redraws the current screen once a loaded image is on its view.
	 */
	public void onImageRendered() {
		Activity activity = ActivityTracker.getInstance().getCurrentActivity();
		if (activity != null) {
			activity.getWindow().getDecorView().invalidate();
		}
	}
}
