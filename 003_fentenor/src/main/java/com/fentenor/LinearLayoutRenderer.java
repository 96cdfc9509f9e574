/*
 * Applies orientation (code 1021) and gravity (code 1011) properties to LinearLayout views. Other
 * codes are ignored, and values that RenderUtils.isInt rejects leave the layout unchanged.
 */
package com.fentenor;

import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutRenderer extends ViewRender {

    @Override
    void applyProperty(View view, Property property, ChangeSpec change) {
        LinearLayout linearLayout = (LinearLayout) view;
        switch (PropertyCode.fromName(property.getName())) {
            case 1021:
                setOrientation(linearLayout, property);
                break;

            case 1011:
                setGravity(linearLayout, property);
                break;
            default:
                break;
        }
    }

    public void setOrientation(LinearLayout layout, Property property) {
        String value = property.getValue();
        if (RenderUtils.isInt(value)) {
            // Only 0 and 1 are accepted, matching the HORIZONTAL (0) and VERTICAL (1) constants;
            // any other integer, such as 2, is ignored.
            switch (Integer.parseInt(value)) {
                case 0:
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    break;
                case 1:
                    layout.setOrientation(LinearLayout.VERTICAL);
                    break;
                default:
                    break;
            }
        }
    }

    public void setGravity(LinearLayout layout, Property property) {
        String value = property.getValue();
        if (RenderUtils.isInt(value)) {
            // The integer is passed straight through as Gravity bit flags; for example, 17 is
            // CENTER, which is CENTER_HORIZONTAL (1) plus CENTER_VERTICAL (16).
            layout.setGravity(Integer.parseInt(value));
        }
    }

    @Override
    public boolean matchesView(View view) {
        return view instanceof LinearLayout;
    }

}
