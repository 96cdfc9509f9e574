/*
 * Applies text-related properties to TextView and its subclasses, each taken from a property
 * string. Most setters check the string's form first and silently skip a bad value. Some parse
 * failures are caught and logged inside the setter. An exception that escapes a setter reaches
 * renderProperties in the base class, which then skips the spec's remaining properties.
 */
package com.fentenor;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class TextViewRender extends ViewRender {

    @SuppressWarnings("deprecation")
    @Override
    void applyProperty(View view, Property property, ChangeSpec spec) {
        TextView textView = (TextView) view;
        // Property codes map to setters. Codes not listed here do nothing, because
        // dispatchProperty has already handled the common ones.
        switch (PropertyCode.fromName(property.getName())) {
            case 1012:
                setText(textView, property);
                break;
            case 1013:
                setTextColor(textView, property);
                break;
            case 1014:
                setTextSize(textView, property);
                break;
            case 1015:
                setEllipsize(textView, property);
                break;
            case 1016:
                setMaxLines(textView, property);
                break;
            case 1019:
                setGravity(textView, property);
                break;
            case 1022:
                setHint(textView, property);
                break;
            case 1032:
                setTextStyle(textView, property);
                break;
            case 1033:
                setTextSelectable(textView, property);
                break;
        }

    }

    public void setText(TextView textView, Property property) {
        // The current text and the property's old value are read only for the log. The new value
        // always replaces the text.
        final String valueText = textView.getText().toString();
        final String newValue = property.getValue();
        final String oldValue = property.getOldValue();
        AdhocLog.info("TextViewRender", "setText -------- valueText = " + valueText + "new_value = " + newValue + "old_value = " + oldValue);
        textView.setText(newValue);
    }

    public void setEllipsize(TextView textView, Property property) {
        String type = property.getValue();
        // Only the exact spellings none and NONE remove ellipsizing.
        if (type.equals("none") || type.equals("NONE")) {
            textView.setEllipsize(null);
            return;
        }

        // valueOf needs an exact enum name such as END. Any other spelling throws
        // IllegalArgumentException, which propagates to renderProperties and skips the spec's
        // remaining properties.
        TruncateAt ellipsize = TruncateAt.valueOf(type);
        switch (ellipsize) {
            case START:
                textView.setEllipsize(TruncateAt.START);
                break;
            case MIDDLE:
                textView.setEllipsize(TruncateAt.MIDDLE);
                break;
            case END:
                textView.setEllipsize(TruncateAt.END);
                break;
            case MARQUEE:
                // A marquee scrolls only while the view is selected, and a limit of -1 repeats it
                // without end.
                textView.setMarqueeRepeatLimit(-1);
                textView.setEllipsize(TruncateAt.MARQUEE);
                textView.setSelected(true);
                break;
        }
    }

    public void setMaxLines(TextView textView, Property property) {
        String maxLines = property.getValue();
        if (RenderUtils.isInt(maxLines)) {
            final int nLines = Integer.parseInt(maxLines);
            // A count of 1 uses single-line mode. Other counts turn single-line mode off first,
            // because setSingleLine(false) resets the line limit that setMaxLines then sets.
            if (nLines == 1) {
                textView.setSingleLine(true);
            } else {
                textView.setSingleLine(false);
                textView.setMaxLines(nLines);
            }
        }
    }

    public void setTextColor(TextView textView, Property property) {
        String text_color = property.getValue();
        AdhocLog.info("TextViewRender", "setTextColor -------- text_color = " + text_color);
        // Color strings go straight to parseColor. Otherwise the value is read as a decimal ARGB
        // int, and a zero alpha byte selects six hex digits so the color comes out opaque. For
        // example, 16711680 gives #ff0000 (red), and -16776961 (0xFF0000FF) gives #ff0000ff
        // (blue). Parse failures are only logged.
        if (RenderUtils.parsesAsColor(text_color)) {
            textView.setTextColor(Color.parseColor(text_color));
        } else {
            try {
                int color = Integer.parseInt(text_color);
                textView.setTextColor(Color.parseColor(String.format(color >>> 24 == 0 ? "#%06x" : "#%08x", color)));
            } catch (Throwable throwable) {
                AdhocLog.logThrowable(throwable);
            }
        }
    }

    public void setTextSize(TextView textView, Property property) {
        String text_size = property.getValue();

        AdhocLog.info("TextViewRender", "setTextSize -------- " + text_size);
        if (RenderUtils.isFloat(text_size)) {
            // The size is read in dp in both modes.
            if (RenderCoordinator.getInstance().resetMode) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(text_size));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(text_size));
            }
        }
    }

    public void setGravity(TextView textView, Property property) {
        String gravity = property.getValue();
        if (RenderUtils.isInt(gravity)) {
            // The integer is passed to setGravity unchanged, so it must already be a combination
            // of Gravity flags.
            textView.setGravity(Integer.parseInt(gravity));
        }
    }

    public void setTextStyle(TextView textView, Property property) {
        String text_style = property.getValue();
        if (RenderUtils.isInt(text_style)) {
            int style = Integer.parseInt(text_style);
            // With a null typeface, the default face is used in the requested style. The skew is
            // then set to match: -0.25 slants the italic styles, and 0 straightens normal and
            // bold.
            textView.setTypeface(null, style);
            switch (style) {
                case Typeface.NORMAL:
                case Typeface.BOLD:
                    textView.getPaint().setTextSkewX(0);
                    break;
                case Typeface.ITALIC:
                case Typeface.BOLD_ITALIC:
                    textView.getPaint().setTextSkewX(-0.25f);
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setTextSelectable(TextView textView, Property property) {
        String text_selectable = property.getValue();
        // Boolean.valueOf yields true only for true in any letter case; anything else, including
        // null, yields false. Below API 11 nothing changes.
        boolean selectable = Boolean.valueOf(text_selectable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            textView.setTextIsSelectable(selectable);
        }
    }

    public void setHint(TextView textView, Property property) {
        String hint = property.getValue();
        textView.setHint(hint);
    }

    @Override
    public boolean matchesView(View view) {
        return view instanceof TextView;
    }
}
