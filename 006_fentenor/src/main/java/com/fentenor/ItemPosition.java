package com.fentenor;

/**
 * The list row a bean aims at and the index of that step in its path; the last step with a row,
 * as ListViewRender.findListItemView takes it.
 */
public class ItemPosition {

    private final int row;
    private final int index;

    private ItemPosition(int row, int index) {
        this.row = row;
        this.index = index;
    }

    public static ItemPosition of(BaseBean bean) {
        int index = bean.lastRowIndex();
        // Without a row step, both row and index are -1.
        return new ItemPosition(index == -1 ? -1 : bean.getPositions()[index].getRowIndex(), index);
    }

    public int getRow() {
        return row;
    }

    public int getIndex() {
        return index;
    }
}
