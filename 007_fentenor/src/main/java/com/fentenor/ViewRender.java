package com.fentenor;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Applies the rules of a list view onto its rows.
 */
public interface ViewRender {

    void render(Activity activity, ViewGroup viewGroup, ListRenderData source);

    /**
     * Calling this twice on the same view keeps the first listener rather than adding a second
     * one.
     */
    void setOnScrollListener(ViewGroup viewGroup);
}
