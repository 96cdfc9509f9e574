package com.fentenor.adhocsdk;

/**
 * The state of the request that fetched the flags: EXPERIMENT_OK or EXPERIMENT_FAILED.
 */
public class ExperimentFlags {

    /**
     * This holds exactly the string the constructor was given, null included.
     */
    private final String flagState;

    public ExperimentFlags(String flagState) {
        this.flagState = flagState;
    }

    public String getFlagState() {
        return flagState;
    }
}
