package com.fentenor.adhocsdk;

import org.json.JSONObject;

/**
 * The saved flags response: its "flags" object and "experiments" array, and the state of the
 * lookup that produced it.
 */
public class ExperimentFlags {

    private JSONObject flagsJson;

    /**
     * Set to "EXPERIMENT_NULL" for the empty flags made before anything is cached.
     */
    private String flagState;

    public ExperimentFlags(JSONObject flagsJson) {
        this.flagsJson = flagsJson;
    }

    /**
     * Stands for "no flags cached yet": every lookup gives the caller's default.
     */
    public static ExperimentFlags getNullExperimentflag() {
        // The empty object has no "flags" member, so getFlag returns null for every key.
        ExperimentFlags flags = new ExperimentFlags(new JSONObject());
        flags.setFlagState("EXPERIMENT_NULL");
        return flags;
    }

    /**
     * The value of one flag, or null when the response has no such flag.
     */
    public Object getFlag(String key) {
        JSONObject flags = flagsJson.optJSONObject("flags");
        // A response without a "flags" object answers null for every key instead of throwing.
        return flags == null ? null : flags.opt(key);
    }

    public void setFlagState(String flagState) {
        this.flagState = flagState;
    }
}
