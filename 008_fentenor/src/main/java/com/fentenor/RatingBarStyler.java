/*
 * Styler for RatingBar targets: star count (1029) is read as an int, rating (1030) and step size
 * (1031) as floats. Each is skipped when the RenderUtils check fails, and the ViewStyler base
 * applies shared properties first.
 */
package com.fentenor;

import android.view.View;
import android.widget.RatingBar;

public class RatingBarStyler extends ViewStyler {

  @Override
  void render(View view, RenderProperty property, RenderRuleSet bean) {
    super.render(view, property, bean);
    RatingBar ratingBar = (RatingBar) view;
    int type = PropertyTypes.getType(property.getName());
    switch (type) {
      case 1029:
        applyNumStars(ratingBar, property);
        break;
      case 1030:
        applyRating(ratingBar, property);
        break;
      case 1031:
        applyStepSize(ratingBar, property);
        break;
      default:
        break;
    }
  }

  public void applyStepSize(RatingBar ratingBar, RenderProperty property) {
    final String valueString = property.getValue();
    if (RenderUtils.isFloat(valueString)) {
      final float valueFloat = Float.parseFloat(valueString);
      // RatingBar ignores a step size of zero or less, and setNumStars likewise ignores counts of
      // zero or less.
      ratingBar.setStepSize(valueFloat);
    }
  }

  public void applyNumStars(RatingBar ratingBar, RenderProperty property) {
    final String valueString = property.getValue();
    if (RenderUtils.isInt(valueString)) {
      final int valueInt= Integer.parseInt(valueString);
      ratingBar.setNumStars(valueInt);
    }
  }

  public void applyRating(RatingBar ratingBar, RenderProperty property) {
    final String valueString = property.getValue();
    if (RenderUtils.isFloat(valueString)) {
      final float valueFloat = Float.parseFloat(valueString);
      // The rating is rounded against the star count and step size already set. With 5 stars and
      // step 1, "3.5" becomes progress round(3.5)=4, shown as 4 stars. With step 0.5 the max is
      // 10, so the progress is 7 and the rating stays 3.5.
      ratingBar.setRating(valueFloat);
    }
  }

  @Override
  public boolean canRender(View view) {
    return view instanceof RatingBar;
  }
}
