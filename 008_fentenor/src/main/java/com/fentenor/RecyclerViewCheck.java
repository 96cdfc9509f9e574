/*
 * Tries once to load the support RecyclerView class and caches whether that worked.
 */
package com.fentenor;

/**
 * Whether the app ships the support library's RecyclerView.
 */
public class RecyclerViewCheck {

    /**
     * Null until the first call, then true or false for the life of the process.
     */
    private static Boolean recyclerViewAvailable;

    public static boolean isRecyclerViewAvailable() {
        if (recyclerViewAvailable == null) {
            try {
                Class.forName("android.support.v7.widget.RecyclerView");
                recyclerViewAvailable = true;
            } catch (Throwable e) {
                recyclerViewAvailable = false;
            }
        }
        return recyclerViewAvailable;
    }
}
