/*
 * Restores list row views from their undo records through BaseRenderer. For each property, it
 * decides whether the row still shows the rule's value by comparing the rule against the row's
 * current JSON export. Adapter refresh is left empty, because the rows are handled one by one as
 * they rebind.
 */
package com.fentenor;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import org.json.JSONObject;

/**
 * Puts back list rows; refreshing the adapter is a no-op here.
 */
public class ListViewRenderer extends BaseRenderer {

    /**
     * Takes out the undo records of a row view that is about to show another position and puts
     * back what still shows the rules.
     */
    public static void revertRow(View row) {
        // The records come from the activity that is current at call time. getListRevertData
        // removes them from RevertManager as it returns them, so each record is restored at most
        // once.
        Activity activity = RenderManager.getInstance().getCurrentActivity();
        new ListViewRenderer().renderAll(DataCoordinator.getInstance().getRevertManager().getListRevertData(activity, row));
    }

    @Override
    public boolean canRender(RevertData revertData) {
        AdhocLog.debug("RenderListView", "isNeedRevert -------- ");
        return super.canRender(revertData);
    }

    @Override
    boolean isPropertyInvalid(View view, RenderProperty rule) {
        // The base check runs first; any true from it ends the check without exporting the view.
        if (super.isPropertyInvalid(view, rule)) {
            return true;
        }

        JSONObject viewJSONObject = ViewJsonExporter.getInstance().toJson(view, null);
        AdhocLog.debug("RenderListView", "invalid -------- current json = " + viewJSONObject);

        String property = rule.getName();
        String value = rule.getValue();
        // optString gives an empty string when the export has no key for this property, so a
        // missing property counts as differing.
        String currentValue = viewJSONObject.optString(property);
        AdhocLog.debug("RenderListView", "invalid -------- property = " + property + "////value = " + value + "/////currentValue = " + currentValue);

        // Colors are compared as ints. For example, a rule value "#FF0000" parses to -65536, so it
        // matches only an exported value of "-65536". A value Color.parseColor can't read throws
        // IllegalArgumentException, and a non-numeric current value throws NumberFormatException.
        if (isColorProperty(property)) {
            AdhocLog.debug("RenderListView", "invalid -------- turn color = " + Color.parseColor(value));
            return Color.parseColor(value) != Integer.parseInt(currentValue);
        }
        return !value.equals(currentValue);
    }


    @Override
    void refreshAdapter(RevertData node) {
    }

    /**
     * Only the type code 1013 from PropertyTypes counts as a color.
     */
    private boolean isColorProperty(String property) {
        return PropertyTypes.getType(property) == 1013;
    }
}
