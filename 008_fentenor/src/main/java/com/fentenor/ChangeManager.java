package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Keeps, per activity, what was changed on which view, so the change can be undone.
 */
public class ChangeManager {

	private final ChangeStore changeStore = new ChangeStore();

	private ChangeManager() {
	}

	public static ChangeManager getInstance() {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final ChangeManager INSTANCE = new ChangeManager();
	}

	public ChangeStore getChangeStore() {
		return changeStore;
	}

	void record(Activity activity, ItemChange revert) {
		changeStore.add(activity, revert);
	}

	/**
	 * The revert records of each activity, in the order the changes were made.
	 */
	public static class ChangeStore {

		/**
		 * Weak keys, so an activity's records go away once the activity is collected.
		 */
		private final WeakHashMap<Activity, List<ItemChange>> records = new WeakHashMap<Activity, List<ItemChange>>();

		synchronized void add(Activity activity, ItemChange revert) {
			List<ItemChange> list = records.get(activity);
			if (list == null) {
				list = new ArrayList<ItemChange>();
				records.put(activity, list);
			}
			list.add(revert);
		}

		/**
		 * Takes out the records of views that are view itself or lie under it; null when none.
		 */
		public synchronized List<ItemChange> getChanges(Activity activity, View view) {
			List<ItemChange> list = records.get(activity);
			if (list == null || view == null) {
				return null;
			}
			List<ItemChange> result = null;
			Iterator<ItemChange> it = list.iterator();
			while (it.hasNext()) {
				ItemChange record = it.next();
				View target = record.getTarget();
				if (target == null) {
					it.remove();
				} else if (isSelfOrDescendant(target, view)) {
					it.remove();
					// Made only on the first match, so "no records" is null, never an empty list.
					if (result == null) {
						result = new ArrayList<ItemChange>();
					}
					result.add(record);
				}
			}
			return result;
		}

		/**
		 * Walks up the parents. A detached target, whose parent is null, matches only itself.
		 */
		private static boolean isSelfOrDescendant(View target, View root) {
			if (target == root) {
				return true;
			}
			ViewParent parent = target.getParent();
			while (parent != null) {
				if (parent == root) {
					return true;
				}
				parent = parent.getParent();
			}
			return false;
		}
	}
}
