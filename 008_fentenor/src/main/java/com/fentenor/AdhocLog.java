/*
 * Debug and verbose lines are written only while DebugUtils reports debug mode, while info, warn
 * and error lines are always written. Every message passes through String.valueOf, so a null
 * message logs as "null" instead of throwing.
 */
package com.fentenor;

import android.util.Log;

/**
 * The SDK's logger; debug lines show only while the debug assist is on.
 */
public class AdhocLog {

	private static final String TAG = "ADHOC_SDK";

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		if (DebugUtils.isDebugMode()) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void verbose(String tag, String msg) {
		if (DebugUtils.isDebugMode()) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void print(String tag, String msg) {
		info(tag, msg);
	}

	public static void warn(String msg) {
		warn(TAG, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void warn(Throwable e) {
		Log.w(TAG, String.valueOf(e), e);
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	/**
	 * Same as error(Throwable): logs the message together with the stack trace.
	 */
	public static void logThrowable(Throwable e) {
		error(e);
	}
}
