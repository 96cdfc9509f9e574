/*
 * Sets a NumberPicker's maximum or minimum value from an integer property; other values and
 * properties change nothing.
 */
package com.fentenor;

import android.view.View;
import android.widget.NumberPicker;

public class NumberPickerRenderer extends ViewRenderer {

	@Override
	void onApplyProperty(View view, ViewProperty property, RenderData data) {
		String value = property.getNewValue();
		if (!RenderUtils.isInt(value)) {
			return;
		}
		switch (PropertyCodes.codeOf(property.getName())) {
		// For example, "9" makes getMaxValue() return 9.
		case 1023: // max_value
			((NumberPicker) view).setMaxValue(Integer.parseInt(value));
			break;
		case 1024: // min_value
			((NumberPicker) view).setMinValue(Integer.parseInt(value));
			break;
		}
	}

	@Override
	public boolean canRender(View view) {
		return view instanceof NumberPicker;
	}
}
