package com.fentenor.adhocsdk;

import org.json.JSONObject;

/**
 * The flags of the current experiments; empty when the request failed.
 */
public class ExperimentFlags {

    private final JSONObject flags;

    public ExperimentFlags(JSONObject flags) {
        // A null object becomes an empty one, so getFlags never returns null.
        this.flags = flags == null ? new JSONObject() : flags;
    }

    public JSONObject getFlags() {
        return flags;
    }
}
