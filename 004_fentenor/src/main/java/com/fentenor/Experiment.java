package com.fentenor;

/**
 * An experiment the client is in, known by its id.
 */
public class Experiment {

    /**
     * Set once; the id is all an experiment holds.
     */
    private final String id;

    Experiment(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
