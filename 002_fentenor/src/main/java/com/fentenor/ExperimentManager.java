package com.fentenor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The experiments of the last applied flags; their ids go with every tracked event.
 */
public class ExperimentManager {

    private volatile JSONArray experiments;

    public static ExperimentManager getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        private static final ExperimentManager INSTANCE = new ExperimentManager();
    }

    public void applyFlags(JSONObject flags) {
        // Flags without an "experiments" array reset the field to null, so getExperiments falls
        // back to the saved flags.
        experiments = flags == null ? null : flags.optJSONArray("experiments");
    }

    /**
     * Before any flags are applied, those saved by an earlier run.
     */
    public JSONArray getExperiments() {
        if (experiments == null) {
            JSONObject saved = FlagFetcher.getSavedFlags();
            // Returns an empty array only when nothing is saved at all.
            return saved == null ? new JSONArray() : saved.optJSONArray("experiments");
        }
        return experiments;
    }
}
