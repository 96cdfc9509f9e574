/*
 * Facade over a RevertDataStore that passes each save, lookup and removal straight through;
 * clearActivity also drops this manager's hash-keyed entry for the activity.
 */
package com.fentenor;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RevertManager {

	/**
	 * Indexed by activity hash code; within this class it is only removed from, in clearActivity.
	 */
	SparseArray<Map<String, JSONObject>> revertDataByHash = new SparseArray<Map<String, JSONObject>>(2);

	private RevertDataStore revertStore;

	public RevertManager() {
		revertStore = new RevertDataStore();
	}

	public void saveRevertData(Activity activity, View view, RenderRuleSet change) {
		revertStore.saveRevertData(activity, view, change);
	}

	public void saveViewClickRevert(Activity activity, View view, RenderEvent config, TrackingClickListener listener) {
		revertStore.saveViewClickRevert(activity, view, config, listener);
	}

	public void saveItemClickRevert(Activity activity, View view, RenderEvent config, ItemClickTracker listener) {
		revertStore.saveItemClickRevert(activity, view, config, listener);
	}

	public List<RevertData> removeRevertData(Activity activity) {
		return revertStore.removeRevertData(activity);
	}

	public Map<Activity, List<RevertData>> drainAllRevertData() {
		return revertStore.drainAllRevertData();
	}

	public List<RevertData> getRevertDataForView(Activity activity, View view) {
		return revertStore.getRevertDataForView(activity, view);
	}

	public void clearActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// Both the hash-keyed map and the store are cleared; a null activity leaves both
		// untouched.
		int hash = activity.hashCode();
		revertDataByHash.remove(hash);
		revertStore.clearActivity(activity);
	}

}
