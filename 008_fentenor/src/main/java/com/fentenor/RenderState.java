package com.fentenor;

/**
 * The fields are volatile, so writes are seen across threads. A layout pass is taken as the app's
 * own while no render is in progress; both start true, so the first layout pass is rendered.
 */
public class RenderState {

    private volatile boolean begun = true;
    private volatile boolean ended = true;

    public void begin() {
	begun = true;
	ended = false;
    }

    public void end() {
	ended = true;
    }

    public boolean isRendering() {
	return begun;
    }

    public boolean isObserving() {
	return ended;
    }

}
