/*
 * Sets a NumberPicker's bounds from rule properties: the PropertyKeys id 1023 sets the maximum,
 * 1024 sets the minimum, and other ids are ignored.
 */
package com.fentenor;

import android.view.View;
import android.widget.NumberPicker;

public class NumberPickerRender extends ViewRender {
    @Override
    void renderProperty(View view, Property property, ChangeRule rule) {
        NumberPicker numberPicker = (NumberPicker) view;

        switch (PropertyKeys.getId(property.getProperty())) {
            case 1023:
                setMaxValue(numberPicker, property);
                break;
            case 1024:
                setMinValue(numberPicker, property);
                break;
            default:
                //Do not anything
        }
    }

    public void setMaxValue(NumberPicker numberPicker, Property property) {
        String value = property.getValue();
        // Non-int values are skipped, so a malformed property leaves the bound unchanged rather
        // than throwing in parseInt.
        if (ValueUtils.isInt(value)) {
            numberPicker.setMaxValue(Integer.parseInt(value));
        }
    }

    public void setMinValue(NumberPicker numberPicker, Property property) {
        String value = property.getValue();
        if (ValueUtils.isInt(value)) {
            numberPicker.setMinValue(Integer.parseInt(value));
        }
    }

    @Override
    public boolean canRender(View view) {
        return view instanceof NumberPicker;
    }
}
