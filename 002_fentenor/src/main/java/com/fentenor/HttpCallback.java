package com.fentenor;

public interface HttpCallback {

    /**
     * Called only for a response that reports success, on the SDK's background thread.
     */
    void onSuccess(HttpRequest request, HttpResponse response);

    /**
     * The response is null when the request could not be made.
     */
    void onFailed(HttpRequest request, HttpResponse response);
}
