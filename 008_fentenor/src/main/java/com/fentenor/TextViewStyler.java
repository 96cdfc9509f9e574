/*
 * Applies text rules to a TextView after the base ViewStyler handles the rule. PropertyTypes turns
 * the rule name into a numeric code, and the switch routes it to one setter; codes not listed get
 * only the base handling. Several setters ignore values that do not parse, and the text, size and
 * hint setters skip the call when the view already shows the value.
 */
package com.fentenor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class TextViewStyler extends ViewStyler {

    private static final String TAG = "TextViewStyler";

    @Override
    void render(View view, RenderProperty renderRule, RenderRuleSet set) {
        // The base render runs first for every rule.
        super.render(view, renderRule, set);
        final TextView textView = (TextView) view;
        switch (PropertyTypes.getType(renderRule.getName())) {
            case 1012:
                renderText(textView, renderRule);
                break;
            case 1013:
                renderTextColor(textView, renderRule);
                break;
            case 1014:
                renderTextSize(textView, renderRule);
                break;
            case 1015:
                renderEllipsize(textView, renderRule);
                break;
            case 1016:
                renderMaxLines(textView, renderRule);
                break;
            case 1019:
                renderGravity(textView, renderRule);
                break;
            case 1032:
                renderTypeface(textView, renderRule);
                break;
            case 1033:
                renderTextSelectable(textView, renderRule);
                break;
            case 1022:
                renderHint(textView, renderRule);
                break;
        }
    }

    @Override
    public boolean canRender(View view) {
        return view instanceof TextView;
    }

    public void renderText(TextView view, RenderProperty renderRule) {
        final String valueText = view.getText().toString();
        final String new_value = renderRule.getValue();
        final String old_value = renderRule.getOldValue();

        AdhocLog.debug(TAG, "setText -------- valueText = " + valueText +
                "new_value = " + new_value + "old_value = " + old_value);

        // setText is skipped when the text already matches, avoiding a redundant update.
        if (!valueText.equals(new_value)) {
            view.setText(new_value);
        }
    }

    public void renderEllipsize(TextView view, RenderProperty renderRule) {
        final String value = renderRule.getValue();
        // Only "none" and "NONE" clear ellipsizing; other values must match a TruncateAt constant
        // name exactly, such as END, or valueOf throws out of this method.
        if (value.equals("none") || value.equals("NONE")) {
            view.setEllipsize(null);

        } else {
            TextUtils.TruncateAt place = TextUtils.TruncateAt.valueOf(value);
            switch (place) {
                case START:
                    view.setEllipsize(TextUtils.TruncateAt.START);
                    break;
                case MIDDLE:
                    view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    break;
                case END:
                    view.setEllipsize(TextUtils.TruncateAt.END);
                    break;
                case MARQUEE:
                    // -1 repeats the marquee without limit, and the view is selected because a
                    // marquee scrolls only on a selected or focused view.
                    view.setMarqueeRepeatLimit(-1);
                    view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    view.setSelected(true);
                    break;
            }
        }

    }

    public void renderMaxLines(TextView view, RenderProperty renderRule) {
        final String value = renderRule.getValue();
        if (RenderUtils.isInt(value)) {
            int maxLine = Integer.parseInt(value);
            // Single-line mode is used for 1; otherwise it is turned off first, since that resets
            // the line limit, and setMaxLines is applied after.
            if (maxLine == 1) {
                view.setSingleLine(true);
            } else {
                view.setSingleLine(false);
                view.setMaxLines(maxLine);
            }
        }
    }

    public void renderTextColor(TextView view, RenderProperty renderRule) {
        final String value = renderRule.getValue();
        AdhocLog.debug(TAG, "setTextColor -------- text_color = " + value);

        // Color strings go straight to Color.parseColor; any other value is read as a decimal
        // ColorInt.
        if (RenderUtils.isColor(value)) {
            view.setTextColor(Color.parseColor(value));
        } else {
            try {
                //Android的ColorInt数字版本
                int color = Integer.parseInt(value);
                // The top byte picks the format: 16711680 (0x00FF0000) becomes #ff0000 and parses
                // as opaque red, while -16777216 (0xFF000000) becomes #ff000000, opaque black. A
                // non-numeric value is logged and the color is left unchanged.
                view.setTextColor(Color.parseColor(
                        String.format(color >>> 24 == 0 ? "#%06x" : "#%08x", color)));
            } catch (Throwable t) {
                AdhocLog.error(t);
            }
        }
    }

    public void renderTextSize(TextView view, RenderProperty renderRule) {
        final String value = renderRule.getValue();
        AdhocLog.debug(TAG, "setTextSize -------- " + value);

        if (RenderUtils.isFloat(value)) {
            // The current size is converted to dip so it compares with the rule value, which is
            // applied in dip units; an exact float match returns without change.
            float old_size = RenderUtils.pxToDip(view.getTextSize());
            float value_size = Float.parseFloat(value);

            AdhocLog.debug(TAG, "setTextSize -------- value = " + value_size);
            AdhocLog.debug(TAG, "setTextSize -------- oldSize = " + old_size);

            if (value_size == old_size) {
                return;
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value_size);
        }
    }

    public void renderGravity(TextView view, RenderProperty renderRule) {
        final String value = renderRule.getValue();
        // The parsed integer is passed to setGravity as is.
        if (RenderUtils.isInt(value)) {
            int value_gravity = Integer.parseInt(value);
            view.setGravity(value_gravity);
        }
    }

    public void renderTypeface(TextView view, RenderProperty renderRule) {
        String value = renderRule.getValue();
        if (RenderUtils.isInt(value)) {
            int style = Integer.parseInt(value);
            // A null family keeps the default typeface with the parsed style; NORMAL and BOLD
            // reset the skew so italic skew from an earlier rule does not remain.
            view.setTypeface(null, style);
            switch (style) {
                case Typeface.NORMAL:
                case Typeface.BOLD:
                    view.getPaint().setTextSkewX(0);
                    break;
                case Typeface.ITALIC:
                case Typeface.BOLD_ITALIC:
                    //斜体 倾斜角tan -0.25
                    view.getPaint().setTextSkewX(-0.25f);
                    break;
            }
        }
    }

    public void renderTextSelectable(TextView view, RenderProperty renderRule) {
        final String value = renderRule.getValue();
        // Boolean.valueOf is true only for "true" ignoring case; anything else, null included,
        // gives false. setTextIsSelectable needs API 11, so older devices ignore the rule.
        final boolean bool = Boolean.valueOf(value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setTextIsSelectable(bool);
        }
    }

    public void renderHint(TextView view, RenderProperty renderRule) {
        final String value = renderRule.getValue();
        final CharSequence hint = view.getHint();
        final String oldValue = hint == null ? null : hint.toString();

        AdhocLog.debug(TAG, "setHint -------- value = " + value);
        AdhocLog.debug(TAG, "setHint -------- oldValue = " + oldValue);

        // A hint equal to the value is left as is; a view with no hint always gets the new one.
        if (oldValue != null && oldValue.equals(value)) {
            AdhocLog.debug(TAG, "setHint -------- is same");
            return;
        }
        view.setHint(value);
    }
}
