/*
 * Keeps a weak reference to the activity that was last resumed and drops it when that same
 * activity pauses or is destroyed. The single instance is built the first time getInstance is
 * called, and it registers itself with the application then. For that reason
 * AdhocTracker.sAdhocContext must already be set before the first call.
 */
package com.fentenor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fentenor.adhocsdk.AdhocTracker;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in the foreground, learned from the application's activity lifecycle.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

	/**
	 * The reference is weak, so holding the current activity never keeps a finished one in memory.
	 */
	private WeakReference<Activity> currentActivity;

	private ActivityTracker() {
		((Application) AdhocTracker.sAdhocContext.getApplicationContext()).registerActivityLifecycleCallbacks(this);
		AdhocLog.debug("ActivityTracker", "ActivityTracker -------- registered on the application");
	}

	public static ActivityTracker getInstance() {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final ActivityTracker INSTANCE = new ActivityTracker();
	}

	public Activity getCurrentActivity() {
		WeakReference<Activity> ref = currentActivity;
		return ref == null ? null : ref.get();
	}

	/**
	 * The identity check stops a late callback from an older activity from wiping a newer one. For
	 * example, if A is destroyed after B has been resumed, B is kept.
	 */
	private void clearIfCurrent(Activity activity) {
		if (getCurrentActivity() == activity) {
			currentActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		clearIfCurrent(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		clearIfCurrent(activity);
	}
}
