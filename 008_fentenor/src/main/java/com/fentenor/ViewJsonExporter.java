/*
 * Turns a live view hierarchy into JSON. buildViewTree walks it depth first, writing each view's
 * class name, child index, scaled size and the property map from toJson, with the children nested
 * in order. toJson writes every value as a String and adds groups of widget-specific keys
 * according to the view's type.
 */
package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view's current values, under the property names the renderers read; colours as decimal ints.
 * Background and image are kept as drawables instead.
 */
public class ViewJsonExporter {

    /**
     * Uses one shared instance, created by the Holder class the first time getInstance is called.
     */
    public static ViewJsonExporter getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        private static final ViewJsonExporter INSTANCE = new ViewJsonExporter();
    }

    /**
     * The editor's view tree: each view's class, index, size and values, with its children.
     */
    public void buildViewTree(JSONObject out, int index, View view, Activity activity, int scaleX, int scaleY) throws JSONException {
        // Size is the view's width and height divided by integer scale factors, so a
        // 1080-pixel-wide view with scaleX 2 reports 540 and any remainder is dropped. A scale of
        // zero throws ArithmeticException.
        out.put("class", view.getClass().getName());
        out.put("index", index);
        out.put("width", view.getWidth() / scaleX);
        out.put("height", view.getHeight() / scaleY);
        out.put("properties", toJson(view, null));
        // Recursion covers every descendant. Each child's index is its position in its parent (the
        // third child gets 2), so a path of indexes leads back to it.
        if (view instanceof ViewGroup) {
            JSONArray children = new JSONArray();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                JSONObject child = new JSONObject();
                buildViewTree(child, i, ((ViewGroup) view).getChildAt(i), activity, scaleX, scaleY);
                children.put(child);
            }
            out.put("children", children);
        }
    }

    /**
     * The instanceof checks are independent rather than else-if, so a view gets every group it
     * matches. A CheckBox gets the TextView keys plus checked, and a RatingBar gets the
     * ProgressBar keys plus its own. A JSONException skips the remaining keys and returns those
     * already put.
     */
    public JSONObject toJson(View view, Object unused) {
        JSONObject json = new JSONObject();
        try {
            json.put("alpha", String.valueOf(view.getAlpha()));
            json.put("visibility", String.valueOf(view.getVisibility()));
            json.put("paddingLeft", String.valueOf(view.getPaddingLeft()));
            json.put("paddingTop", String.valueOf(view.getPaddingTop()));
            json.put("paddingRight", String.valueOf(view.getPaddingRight()));
            json.put("paddingBottom", String.valueOf(view.getPaddingBottom()));
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A view not yet attached to a parent may have no layout params, and then width and
            // height are omitted. When present, they may be the negative MATCH_PARENT (-1) or
            // WRAP_CONTENT (-2) constants rather than pixels.
            if (params != null) {
                json.put("width", String.valueOf(params.width));
                json.put("height", String.valueOf(params.height));
            }
            json.put("x", String.valueOf(view.getX()));
            json.put("y", String.valueOf(view.getY()));
            json.put("verticalScrollBar", String.valueOf(view.isVerticalScrollBarEnabled()));
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                json.put("text", text.getText().toString());
                // The colour for the view's current state, as an ARGB int in decimal; opaque red
                // is -65536.
                json.put("textColor", String.valueOf(text.getCurrentTextColor()));
                json.put("textSize", String.valueOf(RenderUtils.pxToDip(text.getTextSize())));
                // A null ellipsize becomes none, a null hint an empty string and a null typeface
                // style 0, so these keys appear for every TextView.
                json.put("ellipsize", text.getEllipsize() == null ? "none" : text.getEllipsize().name());
                json.put("maxLines", String.valueOf(text.getMaxLines()));
                json.put("gravity", String.valueOf(text.getGravity()));
                json.put("hint", text.getHint() == null ? "" : text.getHint().toString());
                json.put("typeface", String.valueOf(text.getTypeface() == null ? 0 : text.getTypeface().getStyle()));
                json.put("textIsSelectable", String.valueOf(text.isTextSelectable()));
            }
            if (view instanceof CompoundButton) {
                json.put("checked", String.valueOf(((CompoundButton) view).isChecked()));
            }
            if (view instanceof ProgressBar) {
                ProgressBar bar = (ProgressBar) view;
                json.put("indeterminate", String.valueOf(bar.isIndeterminate()));
                json.put("progress", String.valueOf(bar.getProgress()));
                json.put("max", String.valueOf(bar.getMax()));
            }
            if (view instanceof RatingBar) {
                RatingBar bar = (RatingBar) view;
                json.put("numStars", String.valueOf(bar.getNumStars()));
                json.put("rating", String.valueOf(bar.getRating()));
                json.put("stepSize", String.valueOf(bar.getStepSize()));
            }
            if (view instanceof LinearLayout) {
                // A NumberPicker is also a LinearLayout, so it gets these two keys as well as its
                // own.
                json.put("layoutGravity", String.valueOf(((LinearLayout) view).getGravity()));
                json.put("orientation", String.valueOf(((LinearLayout) view).getOrientation()));
            }
            if (view instanceof NumberPicker) {
                json.put("maxValue", String.valueOf(((NumberPicker) view).getMaxValue()));
                json.put("minValue", String.valueOf(((NumberPicker) view).getMinValue()));
            }
        } catch (JSONException e) {
            AdhocLog.error(e);
        }
        return json;
    }
}
