package com.fentenor;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * A change for one list row: the adapter position, the path of child indexes from the row's root
 * to the target view and the properties to set ("text", "textColor",
 * "backgroundColor", "visibility", "alpha").
 * As a revert record it holds the target view and the values it had before the change.
 */
public class ItemChange {

	private final int position;
	private final int[] path;
	private final Map<String, Object> properties;
	/**
	 * Not final because only revertRecord sets it, after construction. It is weak, so a record
	 * does not keep its view alive.
	 */
	private WeakReference<View> target;

	public ItemChange(int position, int[] path, Map<String, Object> properties) {
		this.position = position;
		this.path = path;
		this.properties = properties;
	}

	static ItemChange revertRecord(View target, Map<String, Object> originals) {
		// Position -1 and a null path mark a record that is found by its target rather than by
		// list position.
		ItemChange record = new ItemChange(-1, null, originals);
		record.target = new WeakReference<View>(target);
		return record;
	}

	int getPosition() {
		return position;
	}

	int[] getPath() {
		return path;
	}

	Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * Null for a change record, or once the view has been collected.
	 */
	View getTarget() {
		return target == null ? null : target.get();
	}
}
