package com.fentenor;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one list view, and whether its adapter has our data-set observer.
 */
public class ListStatGroup {

    /**
     * getEntries hands out this list itself, so callers fill it in place.
     */
    private final List<ListEntry> entries = new ArrayList<>();
    private boolean observerRegistered;

    public List<ListEntry> getEntries() {
        return entries;
    }

    public boolean isObserverRegistered() {
        return observerRegistered;
    }

    public void setObserverRegistered(boolean observerRegistered) {
        this.observerRegistered = observerRegistered;
    }
}
