/*
 * Indexes a config JSON by key. Its "changes" and "stats" arrays are parsed item by item and
 * grouped into per-key lists in array order. Each load replaces everything held before, and a null
 * config leaves the store empty. Items that fail to parse or have an empty key are skipped.
 */
package com.fentenor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class RenderDataStore {

    /**
     * A key is present only if at least one change was kept for it, so a stored list is never
     * empty.
     */
    private Map<String, List<ChangeItem>> changesByKey;
    private Map<String, List<StatItem>> statsByKey;

    public RenderDataStore() {
        changesByKey = new HashMap<>();
        statsByKey = new HashMap<>();
    }

    public void load(JSONObject data) {
        // Cleared before the null check, so load(null) empties the store.
        clearAll();
        if (null == data) {
            return;
        }
        parseChanges(data);
        parseStats(data);
    }

    /**
     * An empty path gives a new empty list; an unknown path gives null.
     */
    public List<ChangeItem> getChanges(String path) {
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>(0);
        }
        return changesByKey.get(path);
    }

    public List<StatItem> getStats(String path) {
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>(0);
        }

        return statsByKey.get(path);
    }

    private void parseChanges(JSONObject data) {
        // optJSONArray yields null when "changes" is missing or is not an array, and then no
        // changes are added.
        JSONArray changesArray = data.optJSONArray("changes");
        if (null == changesArray) {
            return;
        }
        int size = changesArray.length();
        for (int i = 0; i < size; i++) {
            ChangeItem change = ChangeItem.parse(changesArray.optJSONObject(i));
            if (null == change) {
                continue;
            }
            String key = change.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Example: three kept changes with keys a, b, a give a → [first, third] and b →
            // [second].
            List<ChangeItem> list = changesByKey.get(key);
            if (null == list) {
                list = new ArrayList<>();
                changesByKey.put(key, list);
            }
            list.add(change);
        }
    }

    private void parseStats(JSONObject data) {
        JSONArray statsArray = data.optJSONArray("stats");
        if (null == statsArray) {
            return;
        }

        int size = statsArray.length();
        for (int i = 0; i < size; i++) {
            StatItem stat = StatItem.parse(statsArray.optJSONObject(i));
            if (null == stat) {
                continue;
            }
            String key = stat.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            List<StatItem> list = statsByKey.get(key);
            if (null == list) {
                list = new ArrayList<>();
                statsByKey.put(key, list);
            }

            list.add(stat);
        }
    }

    public boolean isEmpty() {
        // True after load(null), or when neither array produced an item with a key.
        return changesByKey.isEmpty() && statsByKey.isEmpty();
    }

    private void clearAll() {
        changesByKey.clear();
        statsByKey.clear();
    }

}
