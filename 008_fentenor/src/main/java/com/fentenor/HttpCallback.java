package com.fentenor;

/**
 * Result of an asynchronous request; the response is null when no answer came.
 */
public interface HttpCallback {

	void onSuccess(HttpRequest request, HttpResponse response);

	/**
	 * Covers answers outside 2xx and no answer at all, when response is null.
	 */
	void onFailed(HttpRequest request, HttpResponse response);
}
