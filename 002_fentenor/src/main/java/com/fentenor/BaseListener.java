package com.fentenor;

import android.widget.AbsListView;

/**
 * Holds the app's own scroll listener, which the SDK's listener forwards every call to.
 */
public class BaseListener {

    /**
     * Subclasses forward each scroll callback to this listener.
     */
    protected AbsListView.OnScrollListener wrappedListener;
}
