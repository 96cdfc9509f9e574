package com.fentenor;

/**
 * Where an entry meets a list: the adapter row and the index of the row's node in the path, taken
 * from the first node after the root that has a row.
 */
public class BindingPosition {

    private int position;
    private int nodeIndex;

    public static BindingPosition from(ListEntry entry) {
        BindingPosition bp = new BindingPosition();
        bp.nodeIndex = rowNodeOf(entry.getPath());
        // With no row node, position is -1 as well, so callers may test either field.
        bp.position = bp.nodeIndex < 0 ? -1 : entry.getPath()[bp.nodeIndex].getRow();
        return bp;
    }

    /**
     * -1 when no node has a row.
     */
    static int rowNodeOf(ChildNode[] nodes) {
        // Starts at 2, skipping the activity node and the root; a null or two-node path gives -1.
        for (int i = 2; nodes != null && i < nodes.length; i++) {
            if (nodes[i].getRow() != -1) {
                return i;
            }
        }
        return -1;
    }

    public int getPosition() {
        return position;
    }

    public int getNodeIndex() {
        return nodeIndex;
    }
}
