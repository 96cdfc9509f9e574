/*
 * Applies the progress-bar properties of a rule to a ProgressBar: renderProperty picks a setter
 * from the property id, and each setter parses the string value. A value that fails the int or
 * boolean check leaves the bar unchanged. The cast relies on ViewRender.dispatchProperty calling
 * renderProperty only after canRender has accepted the view.
 */
package com.fentenor;

import android.view.View;
import android.widget.ProgressBar;

public class ProgressBarRender extends ViewRender {

    @Override void renderProperty(View view,Property property,ChangeRule rule){
        ProgressBar pb = (ProgressBar)view;
        int id = PropertyKeys.getId(property.getProperty());
        // Other ids are ignored here; the shared view ids were already handled by
        // ViewRender.dispatchProperty.
        switch(id){
            case 1026:
                setIndeterminate(pb,property);
                break;
            case 1027:
                setProgress(pb,property);
                break;
            case 1028:
                setMax(pb,property);
                break;
        }
    }

    public void setProgress(ProgressBar pb,Property property){
        String value = property.getValue();
        if(ValueUtils.isInt(value)){
            pb.setProgress(Integer.parseInt(value));
        }
    }

    public void setMax(ProgressBar pb,Property property){
        String value = property.getValue();
        if(ValueUtils.isInt(value)){
            pb.setMax(Integer.parseInt(value));
        }
    }

    public void setIndeterminate(ProgressBar pb,Property property){
        String value = property.getValue();
        if(ValueUtils.isBoolean(value)){
            pb.setIndeterminate(Boolean.parseBoolean(value));
        }
    }

    @Override public boolean canRender(View view) {
        return view instanceof ProgressBar;
    }

}
