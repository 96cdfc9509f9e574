/*
 * Steps of one render pass, which RenderTask calls in order: onRenderStart, parseRules, applyRules
 * and renderRules when rules were parsed, bindEvents, then onRenderFinish. onActivityChanged is
 * called separately when an activity is destroyed.
 */
package com.fentenor;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

public interface RenderingLogic {
    void onRenderStart(boolean reset);

    ChangeRule[] parseRules(String pageName, JSONObject json, boolean reset);

    void applyRules(String pageName, View view, ChangeRule[] rules);

    void renderRules(String pageName, ChangeRule[] rules, View view, boolean reset);

    void bindEvents(String pageName, View view, JSONObject json);

    void onRenderFinish(boolean reset);

    void onActivityChanged(Activity activity);

}
