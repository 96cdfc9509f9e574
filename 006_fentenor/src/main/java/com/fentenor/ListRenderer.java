package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Renders the rows of one kind of list.
 */
public interface ListRenderer {

    void render(Activity activity, ViewGroup viewGroup, MergeEntry entry);

    /**
     * Hooks scrolling so rows coming into view get rendered.
     */
    void setOnScrollerListener(ViewGroup viewGroup);

    boolean canRender(View view);
}
