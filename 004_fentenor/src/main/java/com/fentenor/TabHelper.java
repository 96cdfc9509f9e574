package com.fentenor;

import android.view.View;
import android.view.ViewParent;
import android.widget.TabHost;

/**
 * Reads the current tab of the TabHost around a tab content frame.
 */
public class TabHelper {

    static int getCurrentTab(View tabContent, int defaultTab) {
        // The nearest TabHost ancestor decides the tab. With none up the chain, defaultTab is
        // returned.
        for (ViewParent parent = tabContent.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TabHost) {
                return ((TabHost) parent).getCurrentTab();
            }
        }
        return defaultTab;
    }
}
