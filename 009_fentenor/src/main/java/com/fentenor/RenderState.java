package com.fentenor;

/**
 * The fields are volatile, so writes are seen across threads. Any non-zero value counts as locked.
 */
public class RenderState {

    private volatile int layoutLocked = 0;
    private volatile int dataLocked = 0;

    public void lockLayout() {
	layoutLocked = 1;
    }

    public void unlockLayout() {
	layoutLocked = 0;
    }

    public void lockData() {
	dataLocked = 2;
    }

    public void unlockData() {
	dataLocked = 0;
    }

    public boolean isLayoutUnlocked() {
	return layoutLocked == 0;
    }

    public boolean isDataUnlocked() {
	return dataLocked == 0;
    }

}
