package com.fentenor;

import android.view.View;
import android.view.ViewParent;
import android.widget.TabHost;

public class TabHostUtils {

    /**
     * The current tab of the TabHost that holds the view, or defaultTab outside one.
     */
    public static int getCurrentTab(View view, int defaultTab) {
        // Walks up from the direct parent, so the nearest enclosing TabHost decides.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TabHost) {
                return ((TabHost) parent).getCurrentTab();
            }
        }
        return defaultTab;
    }
}
