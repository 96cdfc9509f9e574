/*
 * Sets a RatingBar's star count, rating and step size from property strings. It runs only for
 * views that matchesView accepts, so the cast holds.
 */
package com.fentenor;

import android.view.View;
import android.widget.RatingBar;

public class RatingBarRender extends ViewRender {

    @Override
    void applyProperty(View view, Property property, ChangeSpec spec) {
        RatingBar ratingBar = (RatingBar) view;
        // Code 1029 is the star count, 1030 the rating and 1031 the step size. Other codes do
        // nothing here.
        switch (PropertyCode.fromName(property.getName())) {
            case 1029:
                setNumStars(ratingBar, property);
                break;
            case 1030:
                setRating(ratingBar, property);
                break;
            case 1031:
                setStepSize(ratingBar, property);
                break;
        }
    }

    public void setStepSize(RatingBar ratingBar, Property property) {
        String step_size_text = property.getValue();
        // Step size and rating are parsed as floats and the star count as an int. A value that
        // fails its check leaves the bar unchanged.
        if (RenderUtils.isFloat(step_size_text)) {
            ratingBar.setStepSize(Float.parseFloat(step_size_text));
        }
    }

    public void setNumStars(RatingBar ratingBar, Property property) {
        String number_stars_text = property.getValue();
        if (RenderUtils.isInt(number_stars_text)) {
            ratingBar.setNumStars(Integer.parseInt(number_stars_text));
        }
    }

    public void setRating(RatingBar ratingBar, Property property) {
        String rating_text = property.getValue();
        if (RenderUtils.isFloat(rating_text)) {
            ratingBar.setRating(Float.parseFloat(rating_text));
        }
    }

    @Override
    public boolean matchesView(View view) {
        return view instanceof RatingBar;
    }
}
