/*
 * Reads a view's current property values into a JSONObject, each stored as a string under a
 * PropertyCode name. Sizes are converted from pixels to dp through RenderUtils.pxToDip, and
 * colours are read only from plain ColorDrawables. Keys for specific widget kinds are added only
 * when the view is an instance of that class. One shared instance is reached through getInstance.
 */
package com.fentenor;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current values of a view's properties, under the property names of PropertyCode and in the
 * form a change gives them (sizes in dp, colours as #aarrggbb).
 */
public class ViewInfoCollector {

    /**
     * The nested Holder class is initialised on the first call, so the single instance is created
     * lazily and exactly once.
     */
    public static ViewInfoCollector getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        private static final ViewInfoCollector INSTANCE = new ViewInfoCollector();
    }

    /**
     * Puts the values into the given object, or into a new one when it is null.
     */
    public JSONObject collectViewInfo(View view, Activity activity, JSONObject into) {
        // The given object is filled and returned as it is. Keys it already holds are overwritten,
        // and other keys are left in place.
        JSONObject info = into == null ? new JSONObject() : into;
        try {
            // Without an activity the name is stored as an empty string, not omitted.
            info.put("activity", activity == null ? "" : activity.getClass().getName());
            info.put("background", colorOf(view.getBackground()));
            info.put("alpha", String.valueOf(view.getAlpha()));
            info.put("visibility", String.valueOf(view.getVisibility()));
            info.put("paddingTop", dp(view.getPaddingTop()));
            info.put("paddingBottom", dp(view.getPaddingBottom()));
            info.put("paddingLeft", dp(view.getPaddingLeft()));
            info.put("paddingRight", dp(view.getPaddingRight()));
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                // Negative sizes are layout constants such as MATCH_PARENT (-1) or WRAP_CONTENT
                // (-2) and are kept raw. A width of 100 px is converted to dp instead.
                info.put("width", params.width < 0 ? String.valueOf(params.width) : dp(params.width));
                info.put("height", params.height < 0 ? String.valueOf(params.height) : dp(params.height));
            }
            info.put("x", dp(view.getX()));
            info.put("y", dp(view.getY()));
            info.put("verticalScrollBarEnabled", String.valueOf(view.isVerticalScrollBarEnabled()));
            // The type checks are separate ifs, not else-ifs, so a subclass collects every
            // matching group. A CheckBox or Button also gets the text keys, and a RatingBar also
            // gets the ProgressBar keys.
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                info.put("text", String.valueOf(text.getText()));
                // The text colour is written as the hex of its ARGB int, so opaque red 0xffff0000
                // becomes "#ffff0000".
                info.put("textColor", "#" + Integer.toHexString(text.getCurrentTextColor()));
                // getTextSize returns pixels, so the size goes through the same dp conversion as
                // the padding.
                info.put("textSize", dp(text.getTextSize()));
                info.put("hint", String.valueOf(text.getHint()));
                info.put("maxLines", String.valueOf(text.getMaxLines()));
                info.put("gravity", String.valueOf(text.getGravity()));
            }
            if (view instanceof CheckBox) {
                info.put("checked", String.valueOf(((CheckBox) view).isChecked()));
            }
            if (view instanceof ImageView) {
                // An image source is reported only when it is a plain colour; any other drawable
                // gives "".
                info.put("src", colorOf(((ImageView) view).getDrawable()));
            }
            if (view instanceof LinearLayout) {
                info.put("orientation", String.valueOf(((LinearLayout) view).getOrientation()));
                // The layoutGravity key holds the LinearLayout's own gravity, as read by
                // getGravity.
                info.put("layoutGravity", String.valueOf(((LinearLayout) view).getGravity()));
            }
            if (view instanceof ProgressBar) {
                ProgressBar bar = (ProgressBar) view;
                info.put("progress", String.valueOf(bar.getProgress()));
                info.put("max", String.valueOf(bar.getMax()));
                info.put("indeterminate", String.valueOf(bar.isIndeterminate()));
            }
            if (view instanceof RatingBar) {
                RatingBar bar = (RatingBar) view;
                info.put("numStars", String.valueOf(bar.getNumStars()));
                info.put("rating", String.valueOf(bar.getRating()));
                info.put("stepSize", String.valueOf(bar.getStepSize()));
            }
            if (view instanceof NumberPicker) {
                info.put("maxValue", String.valueOf(((NumberPicker) view).getMaxValue()));
                info.put("minValue", String.valueOf(((NumberPicker) view).getMinValue()));
            }
        } catch (JSONException e) {
            // On a JSON failure the error is logged and the partly filled object is still returned
            // with the keys put before the failure.
            AdhocLog.error(e);
        }
        return info;
    }

    /**
     * Accepts ints as floats as well, so padding, sizes and positions share one conversion.
     */
    private static String dp(float px) {
        return String.valueOf(RenderUtils.pxToDip(px));
    }

    /**
     * Only a plain colour can be given as a value; other drawables give "".
     */
    private static String colorOf(Drawable drawable) {
        // A null drawable fails the instanceof check too and gives "".
        return drawable instanceof ColorDrawable
                ? "#" + Integer.toHexString(((ColorDrawable) drawable).getColor()) : "";
    }
}
