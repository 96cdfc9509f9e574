/*
 * Callback by which renderers hand resolved views back or request the render idle step.
 */
package com.fentenor;

import android.view.View;

public interface ViewChangeCallback {

    void applyViewChange(View target, RenderRuleSet bean);

    void scheduleRenderIdle();
}
