package com.fentenor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Starts the SDK's work for the app (stored and pulled SDK config, flags, activity tracking) and
 * follows the app between foreground and background. A return after more than the session interval
 * starts a new session: Event-session and the foreground seconds of the last one, Event-duration,
 * are tracked when enabled.
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {

	private boolean durationReport;
	private boolean sessionReport;
	private long sessionInterval = 30 * 60 * 1000L;
	private int startedActivities;
	private long enterTime;
	private Application application;

	public static SessionTracker getInstance() {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final SessionTracker INSTANCE = new SessionTracker();
	}

	public void setDurationReport(boolean enable) {
		durationReport = enable;
	}

	public void setSessionReport(boolean enable) {
		sessionReport = enable;
	}

	/**
	 * In milliseconds; zero or less keeps 30 minutes.
	 */
	public void setSessionInterval(long millis) {
		if (millis > 0) {
			sessionInterval = millis;
		}
	}

	public synchronized void start() {
		Application app = (Application) AdhocTracker.sAdhocContext.getApplicationContext();
		if (application != app) {
			app.registerActivityLifecycleCallbacks(this);
			application = app;
		}
		ActivityTracker.getInstance();
		ConfigManager.getInstance().applyConfig();
		ConfigUtils.refreshConfigIfNeeded();
		FlagScheduler.fetchFlags(null);
	}

	void onForeground() {
		long now = System.currentTimeMillis();
		long exitTime = PreferenceUtils.getLong("stat_exit_app_time", 0L);
		if (now - exitTime > sessionInterval) {
			long duration = PreferenceUtils.getLong("stat_duration", 0L);
			if (durationReport && duration > 0) {
				AdhocTracker.track("Event-duration", duration / 1000.0);
			}
			if (sessionReport) {
				AdhocTracker.track("Event-session", 1);
			}
			PreferenceUtils.putLong("stat_duration", 0L);
		}
		enterTime = now;
	}

	void onBackground() {
		long now = System.currentTimeMillis();
		PreferenceUtils.putLong("stat_duration", PreferenceUtils.getLong("stat_duration", 0L) + now - enterTime);
		PreferenceUtils.putLong("stat_exit_app_time", now);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (startedActivities++ == 0) {
			onForeground();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (--startedActivities == 0) {
			onBackground();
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
