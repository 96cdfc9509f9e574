package com.fentenor.adhocsdk;

import org.json.JSONObject;

/**
 * The flags of the current experiments, with the state of the request that fetched them:
 * EXPERIMENT_OK or EXPERIMENT_FAILED.
 */
public class ExperimentFlags {

    private final JSONObject flags;
    private final String flagState;

    public ExperimentFlags(JSONObject flags, String flagState) {
        this.flags = flags == null ? new JSONObject() : flags;
        this.flagState = flagState;
    }

    public String getFlagState() {
        return flagState;
    }
}
