/*
 * Reports whether the support-library RecyclerView class can be loaded, trying Class.forName once
 * and caching the result under a lock.
 */
package com.fentenor;

public class SupportLibraryChecker {

    private static Boolean hasRecyclerView;

    public static synchronized boolean hasRecyclerView() {
        if (hasRecyclerView == null) {
            try {
                Class.forName("android.support.v7.widget.RecyclerView");
                hasRecyclerView = true;
            } catch (Throwable e) {
                hasRecyclerView = false;
            }
        }
        return hasRecyclerView;
    }
}
