/*
 * Applies progress-bar properties by the type code of the key: 1026 sets indeterminate mode from a
 * boolean, 1027 sets progress and 1028 sets the maximum from integers. Values that fail their
 * format check are ignored. Each property is applied on its own, so the order in which progress
 * and maximum arrive affects the final progress.
 */
package com.fentenor;

import android.view.View;
import android.widget.ProgressBar;

@SuppressWarnings("WeakerAccess")
public class ProgressBarRenderer extends ViewRender {

    @Override
    void renderExtra(View target, PropertyItem property, ChangeItem change) {
        ProgressBar progressBar = (ProgressBar) target;
        int type = PropertyTypeMapper.getTypeCode(property.getKey());
        switch (type) {
            case 1026:
                applyIndeterminate(progressBar, property);
                break;
            case 1027:
                applyProgress(progressBar, property);
                break;
            case 1028:
                applyMax(progressBar, property);
                break;
        }
    }

    /**
     * 设置进度
     */
    public void applyProgress(ProgressBar progressBar, PropertyItem property) {
        String value = property.getValue();
        if (RenderUtils.isInt(value)) {
            int progress = Integer.parseInt(value);
            // ProgressBar clamps to its current maximum. For example, with max 100, progress 150
            // becomes 100, and a later max of 200 leaves it at 100.
            progressBar.setProgress(progress);
        }
    }

    /**
     * 设置最大值
     */
    public void applyMax(ProgressBar progressBar, PropertyItem property) {
        String value = property.getValue();
        if (RenderUtils.isInt(value)) {
            int max = Integer.parseInt(value);
            progressBar.setMax(max);
        }
    }

    /**
     * 设置是否可以不确定
     */
    public void applyIndeterminate(ProgressBar progressBar, PropertyItem property) {
        String value = property.getValue();
        // Only values passing the boolean check change the mode.
        if (RenderUtils.isBoolean(value)) {
            boolean indeterminate = Boolean.parseBoolean(value);
            progressBar.setIndeterminate(indeterminate);
        }
    }


    @Override
    public boolean accepts(View target) {
        return target instanceof ProgressBar;
    }
}
