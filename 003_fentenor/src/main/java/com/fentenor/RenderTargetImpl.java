/*
 * Implements RenderTarget. It parses ChangeSpecs from JSON, finds each change's target view by
 * path under the root, and posts every property of that change to a PropertyChangeHandler, which
 * applies them on the main thread. List changes go to ListViewRender with this object as its
 * ViewChangeApplier, whose applyChange posts properties the same way. Event binding is handed to
 * ViewEventBinder, and the reset-mode flags are forwarded to the handler.
 */
package com.fentenor;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class RenderTargetImpl implements RenderTarget, ViewChangeApplier {
    private PropertyChangeHandler propertyHandler;

    private ViewEventBinder viewBinder;
    private ListViewRender changeRenderer;

    public RenderTargetImpl(ViewEventBinder viewBinder) {
        this.viewBinder = viewBinder;
        this.changeRenderer = new ListViewRender();
        this.propertyHandler = new PropertyChangeHandler();
    }

    @Override
    public void setResetMode(boolean resetMode) {
        propertyHandler.setResetMode(resetMode);
    }

    @Override
    public ChangeSpec[] parseChanges(String targetActivityName, JSONObject changesJson,
            boolean resetMode) {
        try {
            // A parse failure is logged and returns null, which RenderTask treats as nothing to
            // apply.
            return ChangeSpec.parseAll(targetActivityName, changesJson, resetMode);
        } catch (JSONException e) {
            AdhocLog.error(e);
        }
        return null;
    }

    @Override
    public void renderEvents(String targetActivityName, View rootView, JSONObject changesJson) {
        viewBinder.bindEvents(targetActivityName, rootView, changesJson);
    }

    @Override
    public void applyChanges(String targetActivityName, View rootView, ChangeSpec[] changes) {
        applyAllChanges(targetActivityName, changes, rootView);
    }

    @Override
    public void renderChanges(String activityName, ChangeSpec[] changes, View rootView) {
        changeRenderer.renderListView(activityName, changes, rootView, this);
    }

    @Override
    public void clearResetMode(boolean resetMode) {
        propertyHandler.clearResetMode(resetMode);
    }

    private void applyAllChanges(String activityName, ChangeSpec[] changes, View rootView) {
        for (ChangeSpec change : changes) {
            // Null or invalid specs are skipped so that one bad entry does not stop the others.
            if (change == null || change.isInvalid())
                continue;
            applyChangeTo(activityName, change, rootView);
        }
    }

    private void applyChangeTo(String activityName, ChangeSpec change, View rootView) {

        View targetView = DrawableUtils.findTargetView(activityName, rootView, change.getPath());
        // findTargetView may return null; applyProperties checks for it.
        applyProperties(targetView, change);
    }

    private void applyProperties(View target, ChangeSpec change) {
        if (target == null || change == null) {
            return;
        }

        final Property[] properties = change.getProperties();
        if (properties == null) {
            return;
        }

        for (Property property : properties) {
            // Each property becomes its own main-thread message, so the properties of one change
            // render in array order.
            propertyHandler.postChange(target, change, property);
        }
    }

    @Override
    public void applyChange(View target, ChangeSpec change) {
        applyProperties(target, change);
    }
}
