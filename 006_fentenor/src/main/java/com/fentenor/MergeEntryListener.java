package com.fentenor;

import android.view.ViewGroup;

/**
 * Receives each merged list entry with the list that holds its rows.
 */
public interface MergeEntryListener {

    void onEntry(ViewGroup listContainer, MergeEntry entry);
}
