/*
 * Applies linear-layout properties chosen by the type code of the property key: 1011 sets gravity
 * and 1021 sets orientation, each only when the value passes the integer check. It does not call
 * the parent's renderExtra, and NumberPickerRenderer builds on it.
 */
package com.fentenor;

import android.view.View;
import android.widget.LinearLayout;

@SuppressWarnings("WeakerAccess")
public class LinearLayoutRenderer extends ViewRender {

    @Override
    void renderExtra(View target, PropertyItem property, ChangeItem change) {
        LinearLayout linearLayout = (LinearLayout) target;
        int type = PropertyTypeMapper.getTypeCode(property.getKey());
        switch (type) {
            case 1011:
                applyGravity(linearLayout, property);
                break;
            case 1021:
                applyOrientation(linearLayout, property);
                break;
        }

    }

    public void applyOrientation(LinearLayout linearLayout, PropertyItem property) {
        String value = property.getValue();
        if (RenderUtils.isInt(value)) {
            int orientation = Integer.parseInt(value);
            // Only 0 and 1 are honored, as horizontal and vertical; any other integer leaves the
            // orientation as it was.
            switch (orientation) {
                case 0:
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    break;
                case 1:
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    break;
            }
        }
    }

    public void applyGravity(LinearLayout linearLayout, PropertyItem property) {
        String value = property.getValue();
        if (RenderUtils.isInt(value)) {
            int gravity = Integer.parseInt(value);
            // The integer is passed straight through as the platform's gravity flags; for example,
            // 17 is Gravity.CENTER.
            linearLayout.setGravity(gravity);
        }
    }


    @Override
    public boolean accepts(View target) {
        return target instanceof LinearLayout;
    }
}
