package com.fentenor;

import org.json.JSONObject;

/**
 * The visual config as the flags bring it: the flag __autoexperiment__ holds
 * {"changes":[…],"stats":[…]}, and the flag __visualexperiment__ marks a visual experiment that the
 * next load takes in.
 */
public class AdhocConfig {

    /**
     * Null when the flags hold no visual config.
     */
    public static JSONObject getConfigJson() {
        Object config = ExperimentManager.getInstance().getFlag("__autoexperiment__");
        // A flag that is absent or not a JSON object reads as no config.
        return config instanceof JSONObject ? (JSONObject) config : null;
    }

    public static boolean isVisualExperimentEnabled() {
        // Absent or non-boolean flags, the string "true" included, count as off.
        return Boolean.TRUE.equals(ExperimentManager.getInstance().getFlag("__visualexperiment__"));
    }

    public static void clearVisualExperiment() {
        // Removes the flag from the visual experiment store.
        VisualExperimentStore.getInstance().removeByKey("__visualexperiment__");
    }
}
