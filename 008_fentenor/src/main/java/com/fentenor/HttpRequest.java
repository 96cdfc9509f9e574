/*
 * Fluent builder for a single request: each setter returns this so calls chain, a null body means
 * GET and any non-null body means POST. The package-private getters keep body and timeout readable
 * only inside the package.
 */
package com.fentenor;

/**
 * A request: GET, or POST of a JSON body.
 */
public class HttpRequest {

	private String url;
	private String body;
	/**
	 * Milliseconds, used as long as timeout() is never called.
	 */
	private int timeout = 10000;

	public static HttpRequest create() {
		return new HttpRequest();
	}

	public static HttpRequest newBuilder() {
		return new HttpRequest();
	}

	public HttpRequest url(String url) {
		this.url = url;
		return this;
	}

	public HttpRequest get() {
		// Clearing the body is what turns an earlier post() back into a GET.
		this.body = null;
		return this;
	}

	public HttpRequest post(String body) {
		this.body = body;
		return this;
	}

	public HttpRequest body(String body) {
		return post(body);
	}

	public HttpRequest timeout(int timeoutMillis) {
		this.timeout = timeoutMillis;
		return this;
	}

	public String getUrl() {
		return url;
	}

	String getBody() {
		return body;
	}

	int getTimeout() {
		return timeout;
	}
}
