/*
 * Extends the progress-bar handling with rating-bar properties. After the parent's renderExtra,
 * type code 1029 sets the number of stars from an int, 1030 sets the rating and 1031 the step size
 * from floats.
 */
package com.fentenor;

import android.view.View;
import android.widget.RatingBar;

@SuppressWarnings("WeakerAccess")
public class RatingBarRenderer extends ProgressBarRenderer {

    @Override
    void renderExtra(View target, PropertyItem property, ChangeItem change) {
        // Runs first so the progress-bar codes 1026 to 1028 also reach a rating bar.
        super.renderExtra(target, property, change);
        RatingBar ratingBar = (RatingBar) target;
        int type = PropertyTypeMapper.getTypeCode(property.getKey());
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
        }
    }

    /**
     * 设置最小变化值
     */
    public void applyStepSize(RatingBar ratingBar, PropertyItem property) {
        String value = property.getValue();
        // The float check guards the parse; values that fail it leave the step size unchanged.
        if (RenderUtils.isFloat(value)) {
            float stepSize = Float.parseFloat(value);
            ratingBar.setStepSize(stepSize);
        }
    }

    /**
     * 设置星星的数量
     */
    public void applyNumStars(RatingBar ratingBar, PropertyItem property) {
        String value = property.getValue();
        // Values that fail the integer check leave the star count unchanged.
        if (RenderUtils.isInt(value)) {
            int numStars = Integer.parseInt(value);
            ratingBar.setNumStars(numStars);
        }
    }

    /**
     * 设置评分
     */
    public void applyRating(RatingBar ratingBar, PropertyItem property) {
        String value = property.getValue();
        if (RenderUtils.isFloat(value)) {
            float rating = Float.parseFloat(value);
            ratingBar.setRating(rating);
        }
    }

    @Override
    public boolean accepts(View target) {
        return target instanceof RatingBar;
    }
}
