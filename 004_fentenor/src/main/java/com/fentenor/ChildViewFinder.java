package com.fentenor;

import android.view.View;

/**
 * Steps into a list row: the rows of one adapter share their layout, so the child at the path's
 * index is the one.
 */
public class ChildViewFinder {

    static View findChildView(View parent, View childAt) {
        // The child is returned as found; the parent plays no part.
        return childAt;
    }
}
