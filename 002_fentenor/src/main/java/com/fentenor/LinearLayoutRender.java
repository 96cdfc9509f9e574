/*
 * Applies orientation and gravity properties to LinearLayout views, switching on the PropertyKeys
 * id: 1021 goes to setOrientation and 1011 to setGravity. Values that are not ints are ignored.
 */
package com.fentenor;

import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutRender extends ViewRender {
    @Override
    void renderProperty(View modifyView, Property property, ChangeRule rule) {
        LinearLayout linearLayout = (LinearLayout) modifyView;

        switch (PropertyKeys.getId(property.getProperty())) {
            case 1021:
                setOrientation(linearLayout, property);
                break;
            case 1011:
                setGravity(linearLayout, property);
                break;
            default:
        }
    }

    public void setOrientation(LinearLayout linearLayout, Property property) {
        String value = property.getValue();
        if (ValueUtils.isInt(value)) {
            // Any int other than 0 or 1, such as 2, leaves the orientation unchanged.
            switch (Integer.parseInt(value)) {
                case 0:
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    break;
                case 1:
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    break;
                default:
                    //Do not anything
            }
        }
    }

    public void setGravity(LinearLayout linearLayout, Property property) {
        String value = property.getValue();
        if (ValueUtils.isInt(value)) {
            // The int goes straight to setGravity as Gravity flags, e.g. "17" is Gravity.CENTER.
            linearLayout.setGravity(Integer.parseInt(value));
        }
    }

    @Override
    public boolean canRender(View view) {
        return view instanceof LinearLayout;
    }
}
