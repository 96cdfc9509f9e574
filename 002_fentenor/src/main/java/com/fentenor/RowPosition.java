/*
 * Scans a tracker's view positions from the third element on and records the index and row of the
 * first one that carries a row; when none has a row, row stays -1 and index stays 0.
 */
package com.fentenor;

public class RowPosition {

    private int row = -1;
    private int index;

    public static RowPosition fromTracker(ListItem tracker) {
        RowPosition pos = new RowPosition();
        ViewPosition[] viewPositions = tracker.getPositions();
        for (int i = 2; i < viewPositions.length; i++) {
            if (viewPositions[i].getRow() != -1) {
                pos.setIndex(i);
                pos.setRow(viewPositions[i].getRow());
                break;
            }
        }
        return pos;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
