/*
 * Applies indeterminate, progress and max to a ProgressBar. Progress and max are set only for
 * integers, and indeterminate is on only for "true", in any case.
 */
package com.fentenor;

import android.view.View;
import android.widget.ProgressBar;

public class ProgressBarRenderer extends ViewRenderer {

	@Override
	void onApplyProperty(View view, ViewProperty property, RenderData data) {
		ProgressBar bar = (ProgressBar) view;
		String value = property.getNewValue();
		switch (PropertyCodes.codeOf(property.getName())) {
		case 1026: // indeterminate
			bar.setIndeterminate(Boolean.valueOf(value));
			break;
		case 1027: // progress
			if (RenderUtils.isInt(value)) {
				// ProgressBar keeps progress within 0..max, so a value above the current max is
				// cut down.
				bar.setProgress(Integer.parseInt(value));
			}
			break;
		case 1028: // max
			if (RenderUtils.isInt(value)) {
				bar.setMax(Integer.parseInt(value));
			}
			break;
		}
	}

	@Override
	public boolean canRender(View view) {
		return view instanceof ProgressBar;
	}
}
