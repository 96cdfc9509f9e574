/*
 * Renders checkbox properties. The text-view handling inherited from TextViewRender runs first;
 * then the property key is mapped to a type code, and code 1025 sets the checked state from the
 * value.
 */
package com.fentenor;

import android.view.View;
import android.widget.CheckBox;

@SuppressWarnings("WeakerAccess")
public class CheckBoxRenderer extends TextViewRender {

    @Override
    void renderExtra(View target, PropertyItem property, ChangeItem change) {
        // Runs the parent's handling first, so text-view properties still apply to a checkbox
        // before its own codes are checked.
        super.renderExtra(target, property, change);
        CheckBox checkBox = (CheckBox) target;
        int type = PropertyTypeMapper.getTypeCode(property.getKey());
        switch (type) {
            case 1025:
                applyChecked(checkBox, property);
                break;
        }
    }

    @Override
    public boolean accepts(View target) {
        return target instanceof CheckBox;
    }

    public void applyChecked(CheckBox checkBox, PropertyItem property) {
        String value = property.getValue();
        // A value that fails the boolean check is ignored, and the checkbox keeps its current
        // state.
        if (RenderUtils.isBoolean(value)) {
            checkBox.setChecked(Boolean.parseBoolean(value));
        }
    }

}
