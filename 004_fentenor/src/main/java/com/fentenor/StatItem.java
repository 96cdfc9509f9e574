package com.fentenor;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One element of the visual config's "stats": a click statistic, the event ("event") tracked on
 * each click of the view at the path ("positions").
 */
public class StatItem {

    private PositionItem[] positions;
    private String id;

    /**
     * Returns null when the path or the event is missing.
     */
    public static StatItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        StatItem stat = new StatItem();
        stat.positions = PositionItem.parseAll(json.optJSONArray("positions"));
        stat.id = json.optString("event");
        // optString gives "" for an absent event, so isEmpty covers both a missing and an empty
        // event. Positions that did not parse also give null.
        return stat.positions == null || TextUtils.isEmpty(stat.id) ? null : stat;
    }

    public String getKey() {
        // A stat is keyed by the page name of its first position.
        return positions[0].getPageName();
    }

    public PositionItem[] getPositions() {
        return positions;
    }

    public String getId() {
        return id;
    }
}
