/*
 * Restores recorded changes for views inside a list. resetListView, on the main thread only, takes
 * from the RevertManager the data for descendants of the given list view and renders it with these
 * rules; a property is skipped unless the view currently shows the value stored in that property.
 */
package com.fentenor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

public class ListViewRenderer extends BaseRenderer {

    private List<ItemChange> configs;

    public ListViewRenderer(List<ItemChange> configs) {
	this.configs = configs;
    }

    public static void resetListView(View view, List<ItemChange> configs) {
	AdhocLog.debug("RenderListView", "resetListView -------- ");
	Looper myLooper = Looper.myLooper();
	Looper mainLooper = Looper.getMainLooper();
	boolean mainThread = mainLooper == myLooper;
	// Off the main thread nothing is rendered and the recorded data stays in the store.
	if (!mainThread) {
	    return;
	}
	Activity currentActivity = RenderController.getInstance().getCurrentActivity();
	RevertManager revertManager = EditorManager.getInstance().getRevertManager();
	List<RevertData> revertList = revertManager.getRevertDataForView(currentActivity, view);
	ListViewRenderer renderer = new ListViewRenderer(configs);
	renderer.renderAll(revertList);
    }

    @Override
    public boolean canRender(RevertData item) {
	AdhocLog.debug("RenderListView", "isNeedRevert -------- ");
	return super.canRender(item);
    }

    @Override
    boolean isPropertyInvalid(View view, RenderProperty prop) {
	boolean invalid = super.isPropertyInvalid(view, prop);
	if (invalid) {
	    return true;
	}
	// Compares against a fresh JSON export of the view, not the saved snapshot, so a view whose
	// value no longer matches the stored one is left untouched.
	JSONObject tree = ViewJsonExporter.getInstance().toJson(view, null);
	AdhocLog.debug("RenderListView", "invalid -------- current json = " + tree);
	String property = prop.getName();
	String value = prop.getValue();
	String currentValue = tree.optString(property);
	AdhocLog.debug("RenderListView", "invalid -------- property = " + property + "////value = " + value + "/////currentValue = " + currentValue);
	// Colour values are compared as integers: the stored value goes through Color.parseColor, so
	// "#FF0000" becomes 0xFFFF0000, while the current value is read as a decimal integer.
	if (isColorProperty(property)) {
	    AdhocLog.debug("RenderListView", "invalid -------- turn color = " + Color.parseColor(value));
	    return Color.parseColor(value) != Integer.parseInt(currentValue);
	} else {
	    return !value.equals(currentValue);
	}
    }

    @Override
    void refreshAdapter(RevertData data) {

    }

    private boolean isColorProperty(String property) {
	return PropertyTypes.getType(property) == 1013;
    }
}
