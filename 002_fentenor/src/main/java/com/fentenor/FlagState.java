/*
 * Volatile on/off flag: lock sets it, unlock clears it, and reads see the latest write across
 * threads.
 */
package com.fentenor;

public class FlagState {

    private volatile int locked = 0;

    public void lock() {
        locked = 1;
    }

    public void unlock() {
        locked = 0;
    }

    public boolean isUnlocked() {
        return locked == 0;
    }
}
