package com.fentenor.adhocsdk;

/**
 * Receives the flags of an asynchronous flag request.
 */
public interface OnAdHocReceivedData {

    /**
     * The flags inside are never null; they are empty when the request failed.
     */
    void onReceivedData(ExperimentFlags flag);
}
