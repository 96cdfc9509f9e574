/*
 * Adds number-picker bounds on top of the linear-layout handling. The parent's renderExtra runs
 * first; then type code 1023 sets the maximum and 1024 the minimum, each from an integer value.
 */
package com.fentenor;

import android.view.View;
import android.widget.NumberPicker;

@SuppressWarnings("WeakerAccess")
public class NumberPickerRenderer extends LinearLayoutRenderer {


    @Override
    void renderExtra(View target, PropertyItem property, ChangeItem change) {
        // A NumberPicker is a LinearLayout, so running the parent first lets gravity and
        // orientation codes apply to it too.
        super.renderExtra(target, property, change);
        NumberPicker numberPicker = (NumberPicker) target;
        int type = PropertyTypeMapper.getTypeCode(property.getKey());
        switch (type) {
            case 1023:
                applyMaxValue(numberPicker, property);
                break;
            case 1024:
                applyMinValue(numberPicker, property);
                break;
        }
    }

    /**
     * 设置最大值
     */
    public void applyMaxValue(NumberPicker numberPicker, PropertyItem property) {
        String value = property.getValue();
        // A value that fails the integer check is skipped, and the current maximum stays.
        if (RenderUtils.isInt(value)) {
            int maxValue = Integer.parseInt(value);
            numberPicker.setMaxValue(maxValue);
        }
    }

    /**
     * 设置最小值
     */
    public void applyMinValue(NumberPicker numberPicker, PropertyItem property) {
        String value = property.getValue();
        if (RenderUtils.isInt(value)) {
            int minValue = Integer.parseInt(value);
            numberPicker.setMinValue(minValue);
        }
    }


    @Override
    public boolean accepts(View target) {
        return target instanceof NumberPicker;
    }
}
