/*
 * Holds the app's custom parameters in one instance. The Context argument is not used. Maps are
 * copied on the way in and on the way out, so later changes by callers do not alter the stored
 * parameters, and null clears them.
 */
package com.fentenor;

import android.content.Context;

import java.util.HashMap;

/**
 * The user dimensions the app sets, sent with every event.
 */
public class CustomParamsManager {

	private HashMap<String, String> customParams = new HashMap<String, String>();

	public static CustomParamsManager getInstance(Context context) {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final CustomParamsManager INSTANCE = new CustomParamsManager();
	}

	public synchronized void setCustomParams(HashMap<String, String> params) {
		customParams = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
	}

	public synchronized HashMap<String, String> getCustomParams() {
		return new HashMap<String, String>(customParams);
	}
}
