/*
 * Reads and edits the flags and experiments that ExperimentManager holds. findExperiment answers
 * only for the current client id and scans each experiment's "flags" array for the flag.
 * deleteExperiment and removeByKey each build the reduced set. Both then hand flags and
 * experiments back together through applyFlags, so every edit writes both parts as one
 * answer-shaped object.
 */
package com.fentenor;

import com.fentenor.adhocsdk.AdhocTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flags and experiments of the client, as ExperimentManager keeps them from the last flags
 * answer, looked up and dropped by the flags an experiment sets.
 */
public class VisualExperimentStore {

    private static final VisualExperimentStore INSTANCE = new VisualExperimentStore();

    public static VisualExperimentStore getInstance() {
        return INSTANCE;
    }

    /**
     * The client whose flags are kept.
     */
    public String getActiveKey() {
        return AdhocTracker.getClientId();
    }

    /**
     * The experiment of the client that sets the flag; null when there is none.
     */
    public Experiment findExperiment(String clientId, String flag) {
        // Any client id other than the tracker's current one answers null without reading
        // experiments.
        if (!getActiveKey().equals(clientId)) {
            return null;
        }
        JSONArray experiments = ExperimentManager.getInstance().getExperiments();
        for (int i = 0; i < experiments.length(); i++) {
            JSONObject experiment = experiments.optJSONObject(i);
            JSONArray flags = experiment == null ? null : experiment.optJSONArray("flags");
            for (int j = 0; flags != null && j < flags.length(); j++) {
                if (flag.equals(flags.optString(j))) {
                    // The first experiment listing the flag wins; a missing "id" comes back as the
                    // empty string from optString.
                    return new Experiment(experiment.optString("id"));
                }
            }
        }
        return null;
    }

    public void deleteExperiment(String id) {
        JSONArray experiments = ExperimentManager.getInstance().getExperiments();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < experiments.length(); i++) {
            JSONObject experiment = experiments.optJSONObject(i);
            // Entries that are not JSON objects are dropped along with the experiment of that id.
            if (experiment != null && !id.equals(experiment.optString("id"))) {
                kept.put(experiment);
            }
        }
        save(ExperimentManager.getInstance().getFlags(), kept);
    }

    public void removeByKey(String flag) {
        JSONObject flags = ExperimentManager.getInstance().getFlags();
        // An absent flag leaves everything as it is and saves nothing.
        if (flags == null || !flags.has(flag)) {
            return;
        }
        flags.remove(flag);
        save(flags, ExperimentManager.getInstance().getExperiments());
    }

    private void save(JSONObject flags, JSONArray experiments) {
        try {
            // Both parts go back in one object. A JSONException from put is thrown before
            // applyFlags runs, so it is only logged.
            ExperimentManager.getInstance().applyFlags(new JSONObject().put("flags", flags).put("experiments", experiments));
        } catch (JSONException e) {
            AdhocLog.error(e);
        }
    }
}
