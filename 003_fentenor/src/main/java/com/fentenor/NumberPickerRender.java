/*
 * Sets a NumberPicker's maximum and minimum from property values. The base class calls
 * applyProperty only after matchesView accepts the view, so the cast to NumberPicker holds.
 */
package com.fentenor;

import android.view.View;
import android.widget.NumberPicker;

public class NumberPickerRender extends ViewRender {

    @Override
    void applyProperty(View view, Property property, ChangeSpec spec) {
        NumberPicker picker = (NumberPicker) view;
        // Code 1023 sets the maximum and 1024 the minimum. Any other code does nothing here.
        switch (PropertyCode.fromName(property.getName())) {
            case 1023:
                setMaxValue(picker, property);
                break;
            case 1024:
                setMinValue(picker, property);
                break;
        }
    }

    public void setMaxValue(NumberPicker picker, Property property) {
        String max_value_text = property.getValue();

        // A value that is not an integer is ignored, and the picker keeps its current limit.
        if (RenderUtils.isInt(max_value_text)) {
            picker.setMaxValue(Integer.parseInt(max_value_text));
        }
    }

    public void setMinValue(NumberPicker picker, Property property) {
        String min_value_text = property.getValue();
        if (RenderUtils.isInt(min_value_text)) {
            picker.setMinValue(Integer.parseInt(min_value_text));
        }
    }

    @Override
    public boolean matchesView(View view) {
        return view instanceof NumberPicker;
    }
}
