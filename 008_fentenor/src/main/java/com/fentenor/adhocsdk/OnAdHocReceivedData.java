package com.fentenor.adhocsdk;

/**
 * Receives the result of an asynchronous flag request on the main thread.
 */
public interface OnAdHocReceivedData<T> {

    /**
     * The data may be the caller's default, including null, when the flag is unusable.
     */
    void onReceivedData(T data);
}
