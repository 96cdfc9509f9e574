/*
 * Styler for NumberPicker targets that sets the maximum (type code 1023) or the minimum (type code
 * 1024), each from its own property, after the ViewStyler base runs. Non-integer values are
 * skipped.
 */
package com.fentenor;

import android.view.View;
import android.widget.NumberPicker;

public class NumberPickerStyler extends ViewStyler {
    @Override
    void render(View view, RenderProperty property, RenderRuleSet bean) {
        super.render(view, property, bean);
        NumberPicker numberPicker = (NumberPicker) view;
        int type = PropertyTypes.getType(property.getName());
        switch (type) {
            case 1023:
                applyMaxValue(numberPicker, property);
                break;
            case 1024:
                applyMinValue(numberPicker, property);
                break;
            default:
                break;
        }
    }

    public void applyMaxValue(NumberPicker numberPicker, RenderProperty property) {
        final String valueString = property.getValue();
        if (RenderUtils.isInt(valueString)) {
            int value = Integer.parseInt(valueString);
            // NumberPicker throws IllegalArgumentException for a negative bound, so the value must
            // be zero or more; the same holds for setMinValue below.
            numberPicker.setMaxValue(value);
        }
    }

    public void applyMinValue(NumberPicker numberPicker, RenderProperty property) {
        final String valueString = property.getValue();
        if (RenderUtils.isInt(valueString)) {
            int value = Integer.parseInt(valueString);
            numberPicker.setMinValue(value);
        }
    }

    @Override
    public boolean canRender(View view) {
        return view instanceof NumberPicker;
    }
}
