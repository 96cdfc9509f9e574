package com.fentenor;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The last flags answer of the server: the flag values and the experiments this client is in. It
 * is kept in the adhoc_abtest_flags preference, so the flags of the last run apply until new ones
 * come.
 */
public class ExperimentManager {

	private JSONObject flagsAnswer;

	public static ExperimentManager getInstance() {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final ExperimentManager INSTANCE = new ExperimentManager();
	}

	public synchronized JSONArray getExperiments() {
		JSONObject answer = getFlagsAnswer();
		JSONArray experiments = answer == null ? null : answer.optJSONArray("experiments");
		// Never null: an empty array when no answer is known.
		return experiments == null ? new JSONArray() : experiments;
	}

	/**
	 * Returns null when no flags are known or the flag is not among them.
	 */
	public synchronized Object getFlag(String name) {
		JSONObject flags = getFlags();
		return flags == null ? null : flags.opt(name);
	}

	public synchronized JSONObject getFlags() {
		JSONObject answer = getFlagsAnswer();
		return answer == null ? null : answer.optJSONObject("flags");
	}

	public synchronized void applyFlags(JSONObject answer) {
		flagsAnswer = answer;
		// answer must be non-null. The in-memory copy and the stored copy are replaced together.
		PreferenceUtils.putString("adhoc_abtest_flags", answer.toString());
	}

	public synchronized void clear() {
		flagsAnswer = null;
		// An empty string makes getFlagsAnswer treat the stored answer as absent.
		PreferenceUtils.putString("adhoc_abtest_flags", "");
	}

	private JSONObject getFlagsAnswer() {
		// Loaded lazily from preferences on first use. Stored text that fails to parse is logged,
		// and the read is tried again on the next call.
		if (flagsAnswer == null) {
			String saved = PreferenceUtils.getString("adhoc_abtest_flags");
			if (!TextUtils.isEmpty(saved)) {
				try {
					flagsAnswer = new JSONObject(saved);
				} catch (Throwable e) {
					AdhocLog.error(e);
				}
			}
		}
		return flagsAnswer;
	}
}
