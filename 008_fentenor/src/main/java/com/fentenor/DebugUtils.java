package com.fentenor;

/**
 * The debug assist: while it is on, config pulls and uploads skip their intervals and each step
 * reports its outcome to the log.
 */
public class DebugUtils {

	/**
	 * Volatile, so a toggle is seen by the threads that report.
	 */
	private static volatile boolean enabled = false;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static boolean isDebugMode() {
		return enabled;
	}

	public static void reportSuccess(String tag, String event, String msg) {
		if (enabled) {
			// Every tag gets the ADHOC_DEBUG_ prefix, so debug lines can be filtered together.
			AdhocLog.info("ADHOC_DEBUG_" + tag, event + ": " + msg);
		}
	}

	public static void reportFailure(String tag, String event, String msg) {
		if (enabled) {
			AdhocLog.warn("ADHOC_DEBUG_" + tag, event + ": " + msg);
		}
	}
}
