/*
 * Applies the text-related properties of a change rule to a TextView. ViewRender.dispatchProperty
 * first handles the properties common to all views. Once canRender confirms a TextView, it calls
 * renderProperty, which picks a setter from the property id. Numeric setters parse the string
 * value and skip it when it fails a ValueUtils check, while text, hint, ellipsize and selectable
 * values are applied without such a check.
 */
package com.fentenor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class TextViewRender extends ViewRender {

    @Override public boolean canRender(View view) {
        return view instanceof TextView;
    }


    @Override void renderProperty(View view,Property property,ChangeRule rule){
        TextView tv = (TextView)view;
        int id = PropertyKeys.getId(property.getProperty());

        switch(id){
            case 1012:
                setText(tv,property);
                break;
            case 1013:
                setTextColor(tv,property);
                break;
            case 1014:
                setTextSize(tv,property);
                break;
            case 1015:
                setEllipsize(tv,property);
                break;
            case 1016:
                setMaxLines(tv,property);
                break;
            case 1019:
                setGravity(tv,property);
                break;
            case 1022:
                setHint(tv,property);
                break;
            case 1032:
                setTypeface(tv,property);
                break;
            case 1033:
                setTextIsSelectable(tv,property);
                break;
        }
    }

    public void setText(TextView tv,Property property){
        // valueText and old_value are read only for the debug log; the new value always replaces
        // the text.
        String valueText = tv.getText().toString();
        String new_value = property.getValue();
        String old_value = property.getOldValue();
        Logger.debug("TextViewRender","setText -------- valueText = " + valueText + "new_value = " + new_value + "old_value = " + old_value);
        tv.setText(new_value);
    }

    public void setEllipsize(TextView tv,Property property){
        String value = property.getValue();

        // Only "none" or "NONE" clears ellipsizing; any other name must match a TruncateAt
        // constant exactly, such as "END", and an unmatched name makes valueOf throw
        // IllegalArgumentException.
        if(value.equals("none") || value.equals("NONE")){
            tv.setEllipsize(null);
            return;
        }

        TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.valueOf(value);
        switch(truncateAt){
            case START:
                tv.setEllipsize(TextUtils.TruncateAt.START);
                break;
            case MIDDLE:
                tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case END:
                tv.setEllipsize(TextUtils.TruncateAt.END);
                break;
            // A marquee scrolls only while the view is selected, so setSelected(true) starts it,
            // and -1 makes it repeat without limit.
            case MARQUEE:
                tv.setMarqueeRepeatLimit(-1);
                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv.setSelected(true);
                break;
        }
    }

    public void setMaxLines(TextView tv,Property property){
        String value = property.getValue();
        if(ValueUtils.isInt(value)){
            int maxlines = Integer.parseInt(value);

            // A value of 1 switches to single-line mode rather than calling setMaxLines(1); any
            // other value, 0 and negatives included, first turns single-line off and then sets the
            // limit.
            if(maxlines == 1){
                tv.setSingleLine(true);
            } else {
                tv.setSingleLine(false);
                tv.setMaxLines(maxlines);
            }
        }
    }

    public void setTextColor(TextView tv,Property property){
        String value = property.getValue();
        Logger.debug("TextViewRender","setTextColor -------- text_color = " + value);
        if(ValueUtils.isColor(value)){
           tv.setTextColor(Color.parseColor(value));
        } else {
            // A value that is not a color string is read as a decimal ARGB int. For example
            // -16777216 is black. A failure is logged and the color is kept.
            try{
                int color = Integer.parseInt(value);
                tv.setTextColor(color);
            }catch(Throwable e){
                Logger.logThrowable(e);
            }
        }
    }

    public void setTextSize(TextView tv,Property property){
        String textSize = property.getValue();
        Logger.debug("TextViewRender","setTextSize -------- " + textSize);
        if(ValueUtils.isFloat(textSize)){
            // Both branches set the size in dip units, so a value of 14 gives 14dp whether or not
            // a reset is running.
            if(AdhocManager.getInstance().reset) {
                float new_font_size = Float.parseFloat(textSize);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,new_font_size);
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Float.parseFloat(textSize));
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void setGravity(TextView tv,Property property){
        String value = property.getValue();
        if(ValueUtils.isInt(value)){
            // The int is passed straight to setGravity, so it must already be a Gravity flag
            // value.
            int gravity = Integer.parseInt(value);
            tv.setGravity(gravity);
        }
    }

    @SuppressWarnings("deprecation")
    public void setTypeface(TextView tv,Property property){
        String value = property.getValue();
        if(ValueUtils.isInt(value)){
            int style = Integer.parseInt(value);
            // The style goes to setTypeface with a null family, and the skew adds a manual slant:
            // -0.25 for ITALIC and BOLD_ITALIC, 0 for NORMAL and BOLD, while other ints leave the
            // skew as it was.
            tv.setTypeface(null,style);
            switch (style){
                case (Typeface.NORMAL):
                case (Typeface.BOLD):
                    tv.getPaint().setTextSkewX(0.0f);
                    break;
                case (Typeface.ITALIC):
                case (Typeface.BOLD_ITALIC):
                    tv.getPaint().setTextSkewX(-0.25f);
                    break;
            }
        }
    }

    /**
     * set if the text in this view can be selected
     * @param tv : view to be set
     * @param property : property object for data
     */
    public void setTextIsSelectable(TextView tv,Property property) {
        // Any value other than "true" (case ignored) gives false, and below Honeycomb the value is
        // ignored.
        boolean selectable = Boolean.valueOf(property.getValue());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tv.setTextIsSelectable(selectable);
        }
    }

    /**
     * set hint text of TextView
     * @param tv : view to be set
     * @param property : property object for data
     *
     */
    public void setHint(TextView tv,Property property) {
        // The raw value becomes the hint with no parsing.
        tv.setHint(property.getValue());
    }

}
