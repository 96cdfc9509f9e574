package com.fentenor;

/**
 * Where a path enters a list row: the index of the row's step in the path and the row's adapter
 * position.
 */
public class PositionListItem {

    private final int index;
    private final int row;

    /**
     * E.g. index 3 for the path [page, root, list, row, text], and the adapter position of that
     * row.
     */
    public PositionListItem(int index, int row) {
        this.index = index;
        this.row = row;
    }

    public int getIndex() {
        return index;
    }

    public int getRow() {
        return row;
    }
}
