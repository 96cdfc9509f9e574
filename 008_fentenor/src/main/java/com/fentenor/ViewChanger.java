/*
 * Both apply methods follow the same order: find the target by walking child indexes down from the
 * row, read the values about to be replaced, record them in ChangeManager under the current
 * activity, and only then write the new values and tag the view. The keys in a revert record are
 * ones setProperty understands, so one setter serves both the change and its reversal. If the path
 * misses or there is no current activity, nothing is applied and nothing is recorded.
 */
package com.fentenor;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Applies a row rule to the view its path points at inside a list row: sets an item change's
 * properties, or binds a group change's click tracking. What it replaces is recorded in
 * ChangeManager so that ChangeReverter can put it back when the row is recycled.
 */
public class ViewChanger {

	private static final String TAG = "ViewChanger";

	/**
	 * Originals are read before anything is written, so the record holds the prior values.
	 * Swapping the two loops would record the new values, and a revert would change nothing. Keys
	 * that readProperty skips, such as background or clickable, are set but never recorded.
	 */
	public static void apply(View row, ItemChange change, TargetViewInfo info) {
		View target = findTarget(row, info.getPath());
		Activity activity = ActivityTracker.getInstance().getCurrentActivity();
		if (target == null || activity == null || change.getProperties() == null) {
			AdhocLog.debug(TAG, "apply -------- no target view or no current activity, position = " + info.getPosition());
			return;
		}

		Map<String, Object> originals = new LinkedHashMap<String, Object>();
		for (String key : change.getProperties().keySet()) {
			readProperty(target, key, originals);
		}
		ChangeManager.getInstance().record(activity, ItemChange.revertRecord(target, originals));

		for (Map.Entry<String, Object> entry : change.getProperties().entrySet()) {
			setProperty(target, entry.getKey(), entry.getValue());
		}
		setAdhocTag(target, "ADHOC_CHANGE");
	}

	/**
	 * The listener and the clickable flag are both recorded because setOnClickListener also makes
	 * the view clickable. The recorded listener is null when the view had none.
	 */
	public static void apply(View row, GroupChange change, TargetViewInfo info, ViewGroup parent) {
		View target = findTarget(row, info.getPath());
		Activity activity = ActivityTracker.getInstance().getCurrentActivity();
		if (target == null || activity == null) {
			AdhocLog.debug(TAG, "apply -------- no click target or no current activity, position = " + info.getPosition());
			return;
		}

		View.OnClickListener original = getOnClickListener(target);
		Map<String, Object> originals = new LinkedHashMap<String, Object>();
		originals.put("onClickListener", original);
		originals.put("clickable", target.isClickable());
		ChangeManager.getInstance().record(activity, ItemChange.revertRecord(target, originals));

		// A clickable row swallows the list's item clicks, so on the row itself they are passed on.
		TrackingClickListener tracking = TrackingClickListener.of(target, change.getEventName());
		// When the target sits deeper in the row, or the parent is not an AdapterView (a
		// RecyclerView, say), adapterView stays null.
		tracking.adapterView = target == row && parent instanceof AdapterView ? (AdapterView<?>) parent : null;
		target.setOnClickListener(tracking);
		setAdhocTag(target, "ADHOC_CLICK");
	}

	/**
	 * An empty path yields the row itself, and {1, 0} yields the first child of the row's second
	 * child. A step through a non-ViewGroup, or an index outside 0..childCount-1, gives null.
	 */
	private static View findTarget(View row, int[] path) {
		View view = row;
		for (int index : path) {
			if (!(view instanceof ViewGroup) || index < 0 || index >= ((ViewGroup) view).getChildCount()) {
				return null;
			}
			view = ((ViewGroup) view).getChildAt(index);
		}
		return view;
	}

	// The app's own tags (a view holder on the row, say) are left alone.
	private static void setAdhocTag(View view, String tag) {
		Object old = view.getTag();
		// ADHOC_CHANGE and ADHOC_CLICK can replace each other, because an earlier ADHOC_ tag
		// counts as free.
		if (old == null || (old instanceof String && (old.toString().isEmpty() || old.toString().startsWith("ADHOC_")))) {
			view.setTag(tag);
		}
	}

	/**
	 * A backgroundColor change is recorded as the drawable under background, so the background
	 * branch of setProperty can restore an image or shape exactly. Spanned text is kept as a
	 * SpannedString to preserve its styling, and textColor keeps the whole ColorStateList.
	 */
	private static void readProperty(View view, String key, Map<String, Object> originals) {
		if ("text".equals(key) && view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			originals.put(key, text instanceof Spanned ? new SpannedString(text) : text.toString());
		} else if ("textColor".equals(key) && view instanceof TextView) {
			originals.put(key, ((TextView) view).getTextColors());
		} else if ("backgroundColor".equals(key)) {
			originals.put("background", view.getBackground());
		} else if ("visibility".equals(key)) {
			originals.put(key, view.getVisibility());
		} else if ("alpha".equals(key)) {
			originals.put(key, view.getAlpha());
		}
	}

	/**
	 * Every branch casts value. A mismatched type, such as a String for alpha, throws a
	 * RuntimeException that is logged and leaves that property unchanged.
	 */
	static void setProperty(View view, String key, Object value) {
		try {
			if ("text".equals(key)) {
				if (view instanceof TextView) {
					((TextView) view).setText(value instanceof CharSequence ? (CharSequence) value : String.valueOf(value));
				}
			} else if ("textColor".equals(key)) {
				if (view instanceof TextView && value instanceof ColorStateList) {
					((TextView) view).setTextColor((ColorStateList) value);
				} else if (view instanceof TextView) {
					((TextView) view).setTextColor(((Number) value).intValue());
				}
			} else if ("backgroundColor".equals(key)) {
				// A new drawable, because setBackgroundColor would recolor the old one, which a
				// revert record still holds.
				view.setBackground(new ColorDrawable(((Number) value).intValue()));
			} else if ("background".equals(key)) {
				view.setBackground((Drawable) value);
			} else if ("visibility".equals(key)) {
				view.setVisibility(((Number) value).intValue());
			} else if ("alpha".equals(key)) {
				view.setAlpha(((Number) value).floatValue());
			} else if ("onClickListener".equals(key)) {
				view.setOnClickListener((View.OnClickListener) value);
			} else if ("clickable".equals(key)) {
				view.setClickable((Boolean) value);
			} else {
				AdhocLog.debug(TAG, "setProperty -------- unknown property " + key);
			}
		} catch (RuntimeException e) {
			AdhocLog.error(e);
		}
	}

	/**
	 * View has no public getter for its click listener, so the listener is read by reflection from
	 * the private listener-info holder. Any exception, such as a missing field, is logged and
	 * gives null.
	 */
	static View.OnClickListener getOnClickListener(View view) {
		if (!view.hasOnClickListeners()) {
			return null;
		}
		try {
			Field infoField = View.class.getDeclaredField("mListenerInfo");
			infoField.setAccessible(true);
			Object listenerInfo = infoField.get(view);
			if (listenerInfo == null) {
				return null;
			}
			Field listenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
			listenerField.setAccessible(true);
			return (View.OnClickListener) listenerField.get(listenerInfo);
		} catch (Exception e) {
			AdhocLog.error(e);
			return null;
		}
	}
}
