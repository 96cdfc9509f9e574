/*
 * A singleton that start registers once as the lifecycle callback of the SDK context's
 * application. start then runs activity tracking, config, flag and AutoStatTracker startup in a
 * fixed order. Counting started activities lets it report onBackToApp when the first one starts
 * and onLeaveApp when the last one stops; the other callbacks do nothing. The three setters pass
 * their settings straight to AutoStatTracker.
 */
package com.fentenor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Starts the SDK's work for the app (stored and pulled SDK config, flags, activity tracking) and
 * tells AutoStatTracker when the app leaves for the background and comes back to the foreground.
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {

	/**
	 * The number of activities between onActivityStarted and onActivityStopped; 0 means no
	 * activity is started.
	 */
	private int startedActivities;
	private Application application;

	public static SessionTracker getInstance() {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final SessionTracker INSTANCE = new SessionTracker();
	}

	public void setDurationReport(boolean enable) {
		AutoStatTracker.getInstance().setDurationTrackEnabled(enable);
	}

	public void setSessionReport(boolean enable) {
		AutoStatTracker.getInstance().setSessionTrackEnabled(enable);
	}

	public void setSessionInterval(long millis) {
		AutoStatTracker.getInstance().setMaxGapMillis(millis);
	}

	public synchronized void start() {
		// sAdhocContext must be set before start, or this line throws a NullPointerException.
		Application app = (Application) AdhocTracker.sAdhocContext.getApplicationContext();
		// Comparing with the last registered application stops repeated start calls from
		// registering again, which would deliver every callback twice.
		if (application != app) {
			app.registerActivityLifecycleCallbacks(this);
			application = app;
		}
		ActivityTracker.getInstance();
		ConfigManager.getInstance().applyConfig();
		ConfigUtils.refreshConfigIfNeeded();
		FlagScheduler.fetchFlags(null);
		AutoStatTracker.getInstance().onStart();
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// With post-increment the test sees the old count, so only the step from 0 to 1 reports a
		// return.
		if (startedActivities++ == 0) {
			AutoStatTracker.getInstance().onBackToApp();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// With pre-decrement the test sees the new count, so only stopping the last started
		// activity reports leaving.
		if (--startedActivities == 0) {
			AutoStatTracker.getInstance().onLeaveApp();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
