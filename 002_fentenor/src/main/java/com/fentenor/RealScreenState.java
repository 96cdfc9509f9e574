/*
 * Tracks whether a screen is really shown, hidden, or neither yet. The state is volatile so other
 * threads see the latest value. In NONE, after reset, both isShown and isHidden return false.
 */
package com.fentenor;

public class RealScreenState {
    private static final int NONE = 0;
    private static final int SHOWN = 1;
    private static final int HIDDEN = 2;

    /**
     * Starts as NONE until show or hide is called.
     */
    private volatile int state = NONE;

    /**
     * @return true当前真实显示界面
     */
    public boolean isShown() {
        return state == SHOWN;
    }

    public boolean isHidden() {
        return state == HIDDEN;
    }

    private void setState(int newState) {
        Logger.debug("RealScreen", "setState -------- before state =  " + state);
        state = newState;
        Logger.debug("RealScreen", "setState -------- after state = " + state);
    }

    public void show() {
        setState(SHOWN);
    }

    public void hide() {
        setState(HIDDEN);
    }

    public void reset() {
        setState(NONE);
    }
}
