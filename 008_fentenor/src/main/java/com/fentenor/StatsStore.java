package com.fentenor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Self-monitoring of the tracker: how often each event is tracked in this process, and the count,
 * sum and last value of each event kept across restarts in the tracker_stats preference.
 */
public class StatsStore {

	private final Map<String, Integer> counts = new HashMap<String, Integer>();

	/**
	 * Counts calls per name in memory only. The value n is not used.
	 */
	public synchronized void record(String name, Number n) {
		Integer count = counts.get(name);
		counts.put(name, count == null ? 1 : count + 1);
	}

	public static synchronized void saveValue(String name, double value) throws JSONException {
		String saved = PreferenceUtils.getString("tracker_stats", "");
		// An empty preference means nothing is stored yet. A stored string that is not a JSON
		// object throws to the caller.
		JSONObject stats = saved.length() == 0 ? new JSONObject() : new JSONObject(saved);
		JSONObject item = stats.optJSONObject(name);
		if (item == null) {
			item = new JSONObject();
		}
		// Missing fields read as 0, so saving 2 and then 5 gives count 2, sum 7, last 5.
		item.put("count", item.optLong("count") + 1);
		item.put("sum", item.optDouble("sum", 0) + value);
		item.put("last", value);
		stats.put(name, item);
		PreferenceUtils.putString("tracker_stats", stats.toString());
	}
}
