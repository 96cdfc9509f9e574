package com.fentenor;

/**
 * Whether a render pass is under way, so that the layout pass it causes is not taken for a change
 * of the screen.
 */
public class RenderState {

    private volatile boolean rendering;

    public void start() {
        rendering = true;
    }

    public void stop() {
        rendering = false;
    }

    public boolean isNewData() {
        return rendering;
    }
}
