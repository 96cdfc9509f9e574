/*
 * Turns views into JSON. toJson always writes a fixed set of common properties, all as strings. It
 * adds text, check, progress and rating fields only for the matching widget types. buildViewTree
 * writes a view's class, index, depth and those properties, then recurses into the children of a
 * ViewGroup. Lengths pass through ValueUtils.toDp, so AdhocTracker.sAdhocContext must already be
 * set.
 */
package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes views as JSON: a view's current property values under the names of the change rules,
 * and the view tree with the position of each view.
 */
public class ViewTreeBuilder {

    /**
     * The instance is created on the first call, when the class loader initialises Holder, and
     * that initialisation is thread-safe.
     */
    public static ViewTreeBuilder getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        private static final ViewTreeBuilder INSTANCE = new ViewTreeBuilder();
    }

    /**
     * The values are written as the renderers read them: sizes in dp, colors as #AARRGGBB.
     */
    public JSONObject toJson(View view) {
        JSONObject json = new JSONObject();
        try {
            // Numbers are stored as strings too: an alpha of 0.5 becomes "0.5".
            json.put("alpha", String.valueOf(view.getAlpha()));
            // Stored as the int constant: "0" for visible, "4" for invisible, "8" for gone.
            json.put("visibility", String.valueOf(view.getVisibility()));
            json.put("padding_top", String.valueOf(ValueUtils.toDp(view.getPaddingTop())));
            json.put("padding_bottom", String.valueOf(ValueUtils.toDp(view.getPaddingBottom())));
            json.put("padding_left", String.valueOf(ValueUtils.toDp(view.getPaddingLeft())));
            json.put("padding_right", String.valueOf(ValueUtils.toDp(view.getPaddingRight())));
            // getX adds translation to the left edge, in the parent's coordinates.
            json.put("x", String.valueOf(ValueUtils.toDp(view.getX())));
            json.put("y", String.valueOf(ValueUtils.toDp(view.getY())));
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                json.put("text", tv.getText().toString());
                // %08X prints the signed int as two's-complement hex: opaque red, -65536, becomes
                // "#FFFF0000".
                json.put("text_color", String.format("#%08X", tv.getCurrentTextColor()));
                // getTextSize is in px: 21 px at density 1.5 is written as "14.0".
                json.put("text_size", String.valueOf(ValueUtils.toDp(tv.getTextSize())));
                // A null hint is written as "".
                json.put("hint", tv.getHint() == null ? "" : tv.getHint().toString());
            }
            // The checks are independent, so a RatingBar, which is also a ProgressBar, gets
            // progress, max and rating.
            if (view instanceof CheckBox) {
                json.put("checked", String.valueOf(((CheckBox) view).isChecked()));
            }
            if (view instanceof ProgressBar) {
                json.put("progress", String.valueOf(((ProgressBar) view).getProgress()));
                json.put("max", String.valueOf(((ProgressBar) view).getMax()));
            }
            if (view instanceof RatingBar) {
                json.put("rating", String.valueOf(((RatingBar) view).getRating()));
            }
        } catch (JSONException e) {
            // The object is still returned, holding whatever was put before the failure.
            Logger.logException(e);
        }
        return json;
    }

    /**
     * Writes the view at index of its parent, then its children, one level deeper each.
     */
    public void buildViewTree(JSONObject out, int index, View view, Activity activity, int depth, int visibleOnly)
            throws JSONException {
        out.put("view", view.getClass().getName());
        // index is the position among all of the parent's children, so skipped children leave
        // gaps: with visibleOnly 1 and child 1 gone, the written indexes are 0 and 2.
        out.put("index", index);
        out.put("depth", depth);
        out.put("properties", toJson(view));
        // Leaves get no "children" key, while an empty ViewGroup gets an empty array.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        JSONArray children = new JSONArray();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only the value 1 filters; any other value keeps every child. A skipped child's whole
            // subtree is left out.
            if (visibleOnly == 1 && child.getVisibility() != View.VISIBLE) {
                continue;
            }
            JSONObject childJson = new JSONObject();
            // Each level adds one to depth, and visibleOnly is passed on unchanged.
            buildViewTree(childJson, i, child, activity, depth + 1, visibleOnly);
            children.put(childJson);
        }
        out.put("children", children);
    }
}
