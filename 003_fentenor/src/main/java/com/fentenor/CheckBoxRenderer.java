/*
 * Applies rendered properties to CheckBox views: a property whose name maps to code 1025 sets the
 * checked state, and every other code is ignored.
 */
package com.fentenor;

import android.view.View;
import android.widget.CheckBox;

public class CheckBoxRenderer extends ViewRender {

    @Override
    void applyProperty(View view, Property property, ChangeSpec change) {
        // The cast assumes the view is a CheckBox, which is what matchesView tests.
        CheckBox checkBox = (CheckBox) view;
        switch (PropertyCode.fromName(property.getName())) {
            case 1025:
                setChecked(checkBox, property);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean matchesView(View view) {
        return view instanceof CheckBox;
    }

    public void setChecked(CheckBox checkBox, Property property) {
        String value = property.getValue();
        // Values rejected by isBoolean leave the box unchanged; parseBoolean returns true only for
        // "true", ignoring case.
        if (RenderUtils.isBoolean(value)) {
            checkBox.setChecked(Boolean.parseBoolean(value));
        }
    }
}
