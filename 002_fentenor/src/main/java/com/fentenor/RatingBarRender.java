/*
 * Applies the rating-bar properties of a rule to a RatingBar, with renderProperty choosing the
 * setter by property id. The star count must pass the int check, and the rating and step size must
 * pass the float check. A value that fails is skipped and the bar keeps its setting. The cast
 * relies on canRender, which ViewRender.dispatchProperty checks before calling renderProperty.
 */
package com.fentenor;

import android.view.View;
import android.widget.RatingBar;

public class RatingBarRender extends ViewRender {

    @Override void renderProperty(View view,Property property,ChangeRule rule){
        RatingBar rb = (RatingBar)view;
        int id = PropertyKeys.getId(property.getProperty());
        switch(id){
            case 1029:
                setNumStars(rb,property);
                break;
            case 1030:
                setRating(rb,property);
                break;
            case 1031:
                setStepSize(rb,property);
                break;
        }
    }

    public void setStepSize(RatingBar rb,Property property){
        String value = property.getValue();
        if(ValueUtils.isFloat(value)){
            rb.setStepSize(Float.parseFloat(value));
        }
    }

    public void setNumStars(RatingBar rb,Property property){
        String value = property.getValue();
        if(ValueUtils.isInt(value)){
            rb.setNumStars(Integer.parseInt(value));
        }
    }

    public void setRating(RatingBar rb,Property property){
        String value = property.getValue();
        if(ValueUtils.isFloat(value)){
            rb.setRating(Float.parseFloat(value));
        }
    }

    @Override public boolean canRender(View view) {
        return view instanceof RatingBar;
    }

}
