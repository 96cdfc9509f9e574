package com.fentenor;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * The drawables views had before a change touched them, per owner and key. The first saved stays,
 * so a reset puts back the view's own; it is kept as a copy, because setting a colour on a view
 * recolours its colour drawable in place.
 */
public class DrawableStore {

	private final Map<Object, Map<String, Drawable>> saved;

	/**
	 * The map decides how long an owner's drawables are kept (a WeakHashMap: as long as the owner).
	 */
	public DrawableStore(Map<Object, Map<String, Drawable>> saved) {
		this.saved = saved;
	}

	public synchronized void save(Object owner, String key, Drawable drawable) {
		Map<String, Drawable> drawables = saved.get(owner);
		if (drawables == null) {
			drawables = new HashMap<String, Drawable>();
			saved.put(owner, drawables);
		}
		if (!drawables.containsKey(key)) {
			// A drawable without a constant state cannot be copied and is kept as it is. A null is
			// stored too, so later saves for the same key are still ignored.
			drawables.put(key, drawable == null || drawable.getConstantState() == null ? drawable : drawable.getConstantState().newDrawable().mutate());
		}
	}

	public synchronized Drawable get(Object owner, String key) {
		Map<String, Drawable> drawables = saved.get(owner);
		return drawables == null ? null : drawables.get(key);
	}

	public synchronized void remove(Object owner) {
		// Drops every key of the owner. The next save for it starts fresh.
		saved.remove(owner);
	}
}
