/*
 * Answers whether the support-library RecyclerView class can be loaded. The first call probes with
 * Class.forName, and the outcome is cached in a volatile int so later calls skip the lookup.
 */
package com.fentenor;

public class DeviceCheck {

    private static volatile int detectionState = 0;


    private static final int STATE_UNDETECTED = 0;

    private static final int STATE_RECYCLERVIEW_EXISTS = 1;

    private static final int STATE_RECYCLERVIEW_NOT_EXISTS = 2;

    public static boolean hasRecyclerView() {

        // State 0 triggers detection, then the recursive call reads the stored 1 or 2, so the
        // recursion goes one level deep. Two threads that both see state 0 may both probe, which
        // only repeats the same write.
        switch (detectionState) {
            case STATE_UNDETECTED:
                detectRecyclerView();
                return hasRecyclerView();

            case STATE_RECYCLERVIEW_EXISTS:
                return true;

            default:
                return false;

        }

    }

    private static void detectRecyclerView() {

        detectionState = checkRecyclerViewClass() ? STATE_RECYCLERVIEW_EXISTS : STATE_RECYCLERVIEW_NOT_EXISTS;

    }

    private static boolean checkRecyclerViewClass() {



        boolean exists = false;
        // Any Throwable, such as ClassNotFoundException or a linkage error, leaves exists false
        // and so caches the not-present state.
        try {

            Class.forName("android.support.v7.widget.RecyclerView");

            exists = true;

        } catch (Throwable t) {

            Logger.logThrowable(t);

        }


        return exists;

    }


}
