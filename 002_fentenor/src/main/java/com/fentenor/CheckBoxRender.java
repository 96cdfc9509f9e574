/*
 * Applies a checked-state property to CheckBox views: renderProperty maps the property name to a
 * PropertyKeys id, and only the 1025 branch acts.
 */
package com.fentenor;

import android.view.View;
import android.widget.CheckBox;

public class CheckBoxRender extends ViewRender {
    @Override
    void renderProperty(View modifyView, Property property, ChangeRule rule) {
        CheckBox view = (CheckBox) modifyView;
        switch (PropertyKeys.getId(property.getProperty())) {
            case 1025:
                setChecked(view, property);
                break;
            default:
                //Do not anything
        }
    }

    @Override
    public boolean canRender(View view) {
        return view instanceof CheckBox;
    }

    public void setChecked(CheckBox checkBox, Property property) {
        String value = property.getValue();
        // Text that ValueUtils.isBoolean rejects leaves the box as it was, instead of parseBoolean
        // turning it into false.
        if (ValueUtils.isBoolean(value)) {
            checkBox.setChecked(Boolean.parseBoolean(value));
        }
    }

}
