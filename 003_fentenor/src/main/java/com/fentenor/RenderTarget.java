/*
 * The steps of one render pass, in the order RenderTask calls them: set reset mode, parse changes,
 * apply them to views, render them as list changes, bind events, and clear reset mode. RenderTask
 * works only through this interface, so it never touches views itself.
 */
package com.fentenor;

import android.view.View;

import org.json.JSONObject;

public interface RenderTarget {

    void setResetMode(boolean resetMode);

    ChangeSpec[] parseChanges(String targetActivityName, JSONObject changesJson, boolean resetMode);

    void applyChanges(String targetActivityName, View rootView, ChangeSpec[] changes);

    void renderChanges(String activityName, ChangeSpec[] changes, View rootView);

    void renderEvents(String targetActivityName, View rootView, JSONObject changesJson);

    void clearResetMode(boolean resetMode);
}
