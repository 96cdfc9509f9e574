package com.fentenor;

import android.view.View;

public class ViewHolderHelper {

    /**
     * Rows hold their views directly, so the child found by index is the one walked on.
     */
    public static View findViewHolderChild(View parent, View child) {
        // The parent is not consulted; the child passed in comes back unchanged.
        return child;
    }
}
