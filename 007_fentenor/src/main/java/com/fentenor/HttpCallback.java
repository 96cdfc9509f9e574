package com.fentenor;

/**
 * Result of an asynchronous request. The response is null when no answer came.
 */
public interface HttpCallback {

    /**
     * Gets non-2xx answers as well as a null response.
     */
    void onFailed(HttpRequest request, HttpResponse response);

    void onSuccess(HttpRequest request, HttpResponse response);
}
