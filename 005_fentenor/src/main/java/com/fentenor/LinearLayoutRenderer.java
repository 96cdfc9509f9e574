/*
 * Passes an integer value straight to LinearLayout's setGravity or setOrientation; other
 * properties are ignored.
 */
package com.fentenor;

import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutRenderer extends ViewRenderer {

	@Override
	void onApplyProperty(View view, ViewProperty property, RenderData data) {
		String value = property.getNewValue();
		// Non-integers are dropped before any parse can throw. For example, "1" sets VERTICAL.
		if (!RenderUtils.isInt(value)) {
			return;
		}
		switch (PropertyCodes.codeOf(property.getName())) {
		case 1011: // linear_gravity
			((LinearLayout) view).setGravity(Integer.parseInt(value));
			break;
		case 1021: // orientation
			((LinearLayout) view).setOrientation(Integer.parseInt(value));
			break;
		}
	}

	@Override
	public boolean canRender(View view) {
		return view instanceof LinearLayout;
	}
}
