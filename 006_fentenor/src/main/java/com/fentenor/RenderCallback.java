package com.fentenor;

import android.view.View;

/**
 * Takes over the rendering of one view.
 */
public interface RenderCallback {

    /**
     * Gets the view found for the rule set together with that set, in place of the default
     * rendering.
     */
    void onRender(View view, RenderRuleSet set);
}
