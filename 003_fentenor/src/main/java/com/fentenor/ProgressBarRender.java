/*
 * Applies indeterminate mode, progress and maximum to a ProgressBar from property strings. The
 * base class calls it only after matchesView accepts the view, which keeps the cast valid.
 */
package com.fentenor;

import android.view.View;
import android.widget.ProgressBar;

public class ProgressBarRender extends ViewRender {
    @Override
    void applyProperty(View view, Property property, ChangeSpec spec) {
        ProgressBar progressBar = (ProgressBar) view;
        // Code 1026 is the indeterminate flag, 1027 the progress and 1028 the maximum. Each setter
        // ignores a value of the wrong form.
        switch (PropertyCode.fromName(property.getName())) {
            case 1026:
                setIndeterminate(progressBar, property);
                break;
            case 1027:
                setProgress(progressBar, property);
                break;
            case 1028:
                setMax(progressBar, property);
                break;
        }
    }

    public void setProgress(ProgressBar progressBar, Property property) {
        String progress_text = property.getValue();
        // The integer is passed on as given, and ProgressBar clamps it to the range 0 to max.
        if (RenderUtils.isInt(progress_text)) {
            progressBar.setProgress(Integer.parseInt(progress_text));
        }
    }

    public void setMax(ProgressBar progressBar, Property property) {
        String max_text = property.getValue();

        if (RenderUtils.isInt(max_text)) {
            progressBar.setMax(Integer.parseInt(max_text));
        }
    }

    public void setIndeterminate(ProgressBar progressBar, Property property) {
        String indeterminate_text = property.getValue();
        // Only a value that RenderUtils accepts as a boolean changes the mode.
        if (RenderUtils.isBoolean(indeterminate_text)) {
            progressBar.setIndeterminate(Boolean.parseBoolean(indeterminate_text));
        }
    }

    @Override
    public boolean matchesView(View view) {
        return view instanceof ProgressBar;
    }
}
