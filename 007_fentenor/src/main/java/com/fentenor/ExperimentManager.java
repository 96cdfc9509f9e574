/*
 * Holds the experiment list from the latest flag answer in one shared instance. setExperiments and
 * reset replace the whole array under the instance lock, and null is stored as an empty array.
 */
package com.fentenor;

import org.json.JSONArray;

/**
 * The experiments this client is in, as the flag answer lists them.
 */
public class ExperimentManager {

    private JSONArray experiments = new JSONArray();

    private ExperimentManager() {
    }

    public static ExperimentManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void setExperiments(JSONArray experiments) {
        this.experiments = experiments == null ? new JSONArray() : experiments;
    }

    public synchronized void reset() {
        experiments = new JSONArray();
    }

    static class Holder {
        private static final ExperimentManager INSTANCE = new ExperimentManager();
    }
}
