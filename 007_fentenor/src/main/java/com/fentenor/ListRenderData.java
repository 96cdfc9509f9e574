package com.fentenor;

import java.util.List;

/**
 * The rules aimed at one list view; either list may be null.
 */
public class ListRenderData {

    /**
     * The lists are kept as given, not copied, so later changes to them show in renders.
     */
    private final List<ChangeItem> changeItems;
    private final List<TrackItem> trackItems;

    public ListRenderData(List<ChangeItem> changeItems, List<TrackItem> trackItems) {
        this.changeItems = changeItems;
        this.trackItems = trackItems;
    }

    public List<ChangeItem> getChangeItems() {
        return changeItems;
    }

    public List<TrackItem> getTrackItems() {
        return trackItems;
    }
}
