package com.fentenor;

import android.view.View;

import java.util.List;

/**
 * The steps of a render pass that RenderTask calls for each window root, then clear() once.
 */
public interface RenderCallback {

    void render(String path, List<ChangeItem> changes, List<StatItem> stats, View rootView);

    void renderChanges(String path, View rootView, List<ChangeItem> changes);

    void renderStats(String path, View rootView, List<StatItem> stats);

    /**
     * Called once per pass, after render has run for every window root.
     */
    void clear();
}
