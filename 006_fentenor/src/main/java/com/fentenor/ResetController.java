package com.fentenor;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * Puts back every view rendered from the old data, at once and leaving the store as it is.
 */
public class ResetController {

    private static final ResetController INSTANCE = new ResetController();

    public static ResetController getInstance() {
        return INSTANCE;
    }

    public void reset() {
        // Only views that have an undo record are put back; views that were never rendered are
        // left alone.
        Map<Activity, List<RevertData>> data = DataCoordinator.getInstance().getRevertManager().takeAllRevertData();
        NormalViewRenderer renderer = new NormalViewRenderer();
        for (List<RevertData> revertDataList : data.values()) {
            renderer.renderAll(revertDataList);
        }
        // The list hooks are reset too, so rows bound after the reset get none of the old rules.
        AbsListViewSwizzler.reset();
        RecyclerViewSwizzler.reset();
    }
}
