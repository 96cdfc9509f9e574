/*
 * Applies text-specific properties from a change item to a TextView, on top of the generic view
 * properties handled by ViewRender. ViewRender.changeProperty calls renderExtra only when accepts
 * returns true, which here means the target is a TextView. renderExtra looks up the key's numeric
 * code with PropertyTypeMapper and calls one setter for it. Most setters parse the string value,
 * compare it with the view's current state and skip the write when nothing changed. A text change
 * also attaches a TextSyncWatcher built from the new text, unless the change item or the editor
 * state rules it out.
 */
package com.fentenor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fentenor.editor.AdhocEditorUtils;

/**
 * ViewRenderUtils.createRenderer picks this renderer for TextView targets that match none of its
 * earlier, more specific checks.
 */
public class TextViewRender extends ViewRender {
    @Override
    public boolean accepts(View targetView) {
        return targetView instanceof TextView;
    }

    @Override
    void renderExtra(View targetView, PropertyItem propertyVo, ChangeItem changeVo) {
        // Runs the base hook first; in ViewRender it is empty.
        super.renderExtra(targetView, propertyVo, changeVo);
        TextView targetTextView = (TextView) targetView;
        // Codes that match no case here fall to the default branch and do nothing, including the
        // generic codes that changeProperty has already handled.
        int typeProperty =  PropertyTypeMapper.getTypeCode(propertyVo.getKey());

        switch (typeProperty) {
            case 1012:
                setText(targetTextView, propertyVo, changeVo);
                break;
            case 1013:
                setTextColor(targetTextView, propertyVo);
                break;
            case 1014:
                setTextSize(targetTextView, propertyVo);
                break;
            case 1015:
                setEllipsize(targetTextView, propertyVo);
                break;
            case 1016:
                setMaxLines(targetTextView, propertyVo);
                break;
            case 1019:
                setGravity(targetTextView, propertyVo);
                break;
            case 1022:
                setHint(targetTextView, propertyVo);
                break;
            case 1032:
                setTextStyle(targetTextView, propertyVo);
                break;
            case 1033:
                setTextSelectable(targetTextView, propertyVo);
                break;
            default:
                break;
        }
    }

    /**
     * set text
     */
    public void setText(TextView targetView, PropertyItem propertyVo, ChangeItem changeVo) {
        // The current text is compared as a plain string, so a styled text with the same
        // characters counts as unchanged and nothing at all happens, not even the watcher
        // handling.
        String valueText = targetView.getText().toString();
        String new_value = propertyVo.getValue();
        String old_value = propertyVo.getOldValue();
        AdhocLog.debug("TextViewRender", "setText -------- valueText = " + valueText + "new_value = " + new_value + "old_value = " + old_value);
        AdhocLog.debug("TextViewRender", "setText -------- propertyBean toString = " + propertyVo.toString());

        if (!valueText.equals(new_value)) {
            // A watcher from an earlier value would put that value back, so it goes first.
            TextSyncWatcher.removeAdhocWatcher(targetView, true);
            targetView.setText(new_value);

            // Without a change item there is nothing to check the watcher rules against, so the
            // text is set with no watcher.
            if (changeVo == null) {
                return;
            }

            if (changeVo.isDisabled()) {
                return;
            }


            // if is Guarded, don't remove textwatcher and add textwatcher
            if (AdhocEditorUtils.isEditing()) {
                return;
            }

            if (changeVo.isLocked()) {
                return;
            }

            // if already has adhoc watcher, just return
            if (TextSyncWatcher.removeAdhocWatcher(targetView, false)) {
                AdhocLog.debug("TextViewRender", "setText -------- is has add adhoc textwatcher");
                return;
            }


            AdhocLog.debug("TextViewRender", "setText -------- not add adhoc textwatcher");
            // Reached only when the text changed, the item is neither disabled nor locked,
            // isEditing reports false and no watcher is found on the view; the watcher is built
            // from the new value and the view.
            TextSyncWatcher textWatcher = new TextSyncWatcher(new_value, targetView);
            targetView.addTextChangedListener(textWatcher);
        }


    }

    public void setEllipsize(TextView targetView, PropertyItem propertyVo) {
        String value = propertyVo.getValue();
        // Only the exact strings "none" and "NONE" clear ellipsizing. Any other value goes to
        // TruncateAt.valueOf, which matches constant names exactly, such as "END".
        if (!value.equals("none") && !value.equals("NONE")) {
            switch (TextUtils.TruncateAt.valueOf(value)) {
                case START:
                    targetView.setEllipsize(TextUtils.TruncateAt.START);
                    break;
                case MIDDLE:
                    targetView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    break;
                case END:
                    targetView.setEllipsize(TextUtils.TruncateAt.END);
                    break;
                case MARQUEE:
                    // A repeat limit of -1 makes the marquee repeat forever, and a marquee only
                    // scrolls while the view is selected, hence setSelected(true).
                    targetView.setMarqueeRepeatLimit(-1);
                    targetView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    targetView.setSelected(true);
                    break;
            }
        } else {
            targetView.setEllipsize(null);
        }

    }

    public void setMaxLines(TextView targetView, PropertyItem propertyVo) {
        String maxLines = propertyVo.getValue();
        // Values that are not integers are ignored.
        if (RenderUtils.isInt(maxLines)) {
            int mMaxLines = Integer.parseInt(maxLines);
            // getMaxLines exists only from API 16, so older devices skip the unchanged-value
            // shortcut and always apply the value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (targetView.getMaxLines() == mMaxLines) {
                    return;
                }
            }
            // A value of 1 switches to single-line mode instead of calling setMaxLines(1). Any
            // other value first turns single-line mode off and then sets the limit, so "3" gives
            // setSingleLine(false) followed by setMaxLines(3).
            if (mMaxLines == 1) {
                targetView.setSingleLine(true);
            } else {
                targetView.setSingleLine(false);
                targetView.setMaxLines(mMaxLines);
            }
        }
    }

    public void setTextColor(TextView targetView, PropertyItem propertyVo) {
        String text_color_hex_str = propertyVo.getValue();
        AdhocLog.debug("TextViewRender", "setTextColor -------- text_color_hex_str = " + text_color_hex_str);
        try {
            // Strings that RenderUtils.isColor accepts are parsed directly; everything else goes
            // to the decimal fallback below.
            if (RenderUtils.isColor(text_color_hex_str)) {
                int old_color = targetView.getCurrentTextColor();
                int new_color = Color.parseColor(text_color_hex_str);
                // Both colors are packed ARGB ints, so "#ff0000" and "#ffff0000" parse to the same
                // value and count as unchanged.
                if (old_color != new_color) {
                    AdhocLog.debug("TextViewRender", "setTextColor11111 -------- text_color_hex_str = " + text_color_hex_str);
                    targetView.setTextColor(new_color);
                }
            } else {
                try {
                    // Fallback for a decimal color integer. Its hex form is parsed as "#RRGGBB" when
                    // the top byte is zero, else as "#AARRGGBB", so 16711680 becomes "#ff0000" and
                    // 255 "#0000ff". A number out of the int range fails and is logged.
                    int color = Integer.parseInt(text_color_hex_str);
                    int old_color = targetView.getCurrentTextColor();
                    int new_color = Color.parseColor(String.format(color >>> 24 == 0 ? "#%06x" : "#%08x", color));
                    if (old_color != new_color) {
                        AdhocLog.debug("TextViewRender", "setTextColor2222 -------- text_color_hex_str = " + text_color_hex_str);
                        targetView.setTextColor(new_color);
                    }
                } catch (Throwable t) {
                    AdhocLog.error(t);
                }
            }
        } catch (Throwable t) {
            AdhocLog.error(t);
        }


    }

    public void setTextSize(TextView targetView, PropertyItem propertyVo) {
        String textSizeString = propertyVo.getValue();
        AdhocLog.debug("TextViewRender", "setTextSize -------- " + textSizeString);
        if (RenderUtils.isFloat(textSizeString)) {
            // The current size is converted from pixels to dip because the value is taken as dip.
            // Only an exact float match skips the write, so a rounding difference in the
            // conversion leads to a rewrite at the same size.
            float oldSize = RenderUtils.pxToDip(targetView.getTextSize());
            float value = Float.parseFloat(textSizeString);
            AdhocLog.debug("TextViewRender", "setTextSize -------- value = " + value);
            AdhocLog.debug("TextViewRender", "setTextSize -------- oldSize = " + oldSize);

            if (value == oldSize) {
                return;
            }
            targetView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
        }
    }

    public void setGravity(TextView targetView, PropertyItem propertyVo) {
        String gravityString = propertyVo.getValue();
        if (RenderUtils.isInt(gravityString)) {
            // The integer is passed as raw Gravity flags, so the value must be the combined bit
            // value, not a name.
            targetView.setGravity(Integer.parseInt(gravityString));
        }

    }

    public void setTextStyle(TextView targetView, PropertyItem propertyVo) {
        String textStyleString = propertyVo.getValue();
        if (RenderUtils.isInt(textStyleString)) {
            int style = Integer.parseInt(textStyleString);
            // A null typeface keeps the default family and asks for the style. The skew adds a
            // slant for italic styles and resets it to 0 for bold or normal, so a slant from an
            // earlier italic style does not linger. Other integers set the style but leave the
            // skew as it was.
            targetView.setTypeface(null, style);
            switch (style) {
                case Typeface.BOLD:
                case Typeface.NORMAL:
                    targetView.getPaint().setTextSkewX(0);
                    break;
                case Typeface.BOLD_ITALIC:
                case Typeface.ITALIC:
                    targetView.getPaint().setTextSkewX(-0.25f);
                    break;
            }
        }
    }

    public void setTextSelectable(TextView targetView, PropertyItem propertyVo) {
        // Boolean.valueOf gives true only for "true", in any letter case; null or any other text
        // gives false.
        boolean isTextSelectable = Boolean.valueOf(propertyVo.getValue());
        // setTextIsSelectable needs API 11, so older devices ignore this property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            targetView.setTextIsSelectable(isTextSelectable);
        }
    }

    public void setHint(TextView targetView, PropertyItem propertyVo) {
        String value = propertyVo.getValue();
        String oldValue = ViewHelper.getHint(targetView);
        AdhocLog.debug("TextViewRender", "setHint -------- value = " + value);
        AdhocLog.debug("TextViewRender", "setHint -------- oldValue = " + oldValue);
        // ViewHelper both reads and writes the hint, and the write happens only when the new value
        // differs from the current hint.
        if (oldValue.equals(value)) {
            AdhocLog.debug("TextViewRender", "setHint -------- is same");
            return;
        }
        ViewHelper.setHint(targetView, value);
    }
}
