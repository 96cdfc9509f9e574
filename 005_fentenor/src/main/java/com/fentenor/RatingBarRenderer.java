/*
 * Applies star count, rating and step size to a RatingBar. The count must parse as an integer and
 * the other two as floats, otherwise the property is skipped.
 */
package com.fentenor;

import android.view.View;
import android.widget.RatingBar;

public class RatingBarRenderer extends ViewRenderer {

	@Override
	void onApplyProperty(View view, ViewProperty property, RenderData data) {
		RatingBar bar = (RatingBar) view;
		String value = property.getNewValue();
		switch (PropertyCodes.codeOf(property.getName())) {
		case 1029: // num_stars
			if (RenderUtils.isInt(value)) {
				bar.setNumStars(Integer.parseInt(value));
			}
			break;
		case 1030: // rating
			// For example, "2.5" stays 2.5 only if the step size allows halves.
			if (RenderUtils.isFloat(value)) {
				bar.setRating(Float.parseFloat(value));
			}
			break;
		case 1031: // step_size
			if (RenderUtils.isFloat(value)) {
				bar.setStepSize(Float.parseFloat(value));
			}
			break;
		}
	}

	@Override
	public boolean canRender(View view) {
		return view instanceof RatingBar;
	}
}
