package com.fentenor;

/**
 * State of the event reporting of the render engine.
 */
public class AdhocEventStore {

    /**
     * Set once a visual experiment has been taken in.
     */
    public static boolean visualEditingEnabled;
}
