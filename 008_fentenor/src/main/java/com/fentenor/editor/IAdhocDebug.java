package com.fentenor.editor;

/**
 * Result of a tester request; may be called off the main thread.
 */
public interface IAdhocDebug {

    /**
     * This is called before the request-starting call returns, as the tests assert.
     */
    void onStart();

    void onSuccess(String body);

    void onFailed(String msg);
}
