/*
 * Runs one render pass, and RenderManager queues it on its executor thread. It brackets the work
 * with setResetMode and clearResetMode. Between them it parses the JSON into changes, applies and
 * list-renders those changes, and binds the JSON's events.
 */
package com.fentenor;

import android.view.View;

import org.json.JSONObject;

public class RenderTask implements Runnable {
    private boolean reset = false;
    private JSONObject json;
    private View rootView;
    private RenderTarget renderTarget;
    private String activityName;

    public RenderTask(JSONObject json, View rootView, String activityName,
            RenderTarget renderTarget, boolean resetMode) {
        this.json = json;
        this.rootView = rootView;
        this.activityName = activityName;
        this.renderTarget = renderTarget;
        this.reset = resetMode;
    }

    @Override
    public void run() {
        if (renderTarget == null)
            return;
        // The reset flag and the property changes are posted to the same main-thread queue, so
        // every change posted between set and clear renders with resetMode true.
        renderTarget.setResetMode(reset);

        // The reset argument here is always false; the reset state reaches renderers only through
        // setResetMode.
        ChangeSpec[] changes = renderTarget.parseChanges(activityName, json, false);
        if (changes != null) {
            renderTarget.applyChanges(activityName, rootView, changes);
            renderTarget.renderChanges(activityName, changes, rootView);
        }
        // Events are bound even when parsing the changes failed.
        renderTarget.renderEvents(activityName, rootView, json);

        renderTarget.clearResetMode(reset);
    }
}
