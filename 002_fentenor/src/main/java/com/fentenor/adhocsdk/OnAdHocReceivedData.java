package com.fentenor.adhocsdk;

/**
 * Receives the flags of an asynchronous fetch, on the main thread.
 */
public interface OnAdHocReceivedData {

    /**
     * Runs on the main thread, so an implementation may touch views directly.
     */
    void onReceivedData(ExperimentFlags flags);
}
