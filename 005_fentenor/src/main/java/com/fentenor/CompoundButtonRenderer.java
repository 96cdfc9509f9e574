/*
 * Sets a CompoundButton's checked state from "checked" and ignores other properties; only "true",
 * in any case, checks it.
 */
package com.fentenor;

import android.view.View;
import android.widget.CompoundButton;

public class CompoundButtonRenderer extends ViewRenderer {

	@Override
	void onApplyProperty(View view, ViewProperty property, RenderData data) {
		if (PropertyCodes.codeOf(property.getName()) == 1025) { // checked
			((CompoundButton) view).setChecked(Boolean.valueOf(property.getNewValue()));
		}
	}

	@Override
	public boolean canRender(View view) {
		return view instanceof CompoundButton;
	}
}
