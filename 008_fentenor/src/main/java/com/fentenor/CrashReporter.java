/*
 * Saves an uncaught exception as one Event-CRASH stat in the upload cache, tagged with the current
 * experiments and the client id, and then passes the exception on. setEnabled(true) installs the
 * reporter as the default handler and remembers the handler it replaced. Disabling only stops the
 * saving: the reporter stays installed and keeps forwarding.
 */
package com.fentenor;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * When enabled, an uncaught exception is cached as an Event-CRASH stat, uploaded with the next
 * batch, before the app's own handler runs.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler previous;
	private volatile boolean enabled;

	public static CrashReporter getInstance() {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final CrashReporter INSTANCE = new CrashReporter();
	}

	public synchronized void setEnabled(boolean enable) {
		enabled = enable;
		// The check keeps the reporter from saving itself as previous, which would make it call
		// itself without end.
		if (enable && Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (enabled) {
			// Any failure while saving is logged, so the original exception still reaches the
			// previous handler.
			try {
				TrackerUtils.saveToCache(TrackerDataBuilder.getInstance(AdhocTracker.sAdhocContext)
						.buildStats("Event-CRASH", 1, ExperimentManager.getInstance().getExperiments()),
						null, AdhocTracker.getClientId());
			} catch (Throwable e) {
				AdhocLog.error(e);
			}
		}
		// Forwarding lets the app's own handler, or the system's, still deal with the crash.
		if (previous != null) {
			previous.uncaughtException(thread, throwable);
		}
	}
}
