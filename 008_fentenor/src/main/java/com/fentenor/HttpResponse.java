/*
 * Holds the status code, reason text and body of one response; getErrorMessage joins the status
 * line and body text and also accepts a null response.
 */
package com.fentenor;

/**
 * Status, message and body of an answered request.
 */
public class HttpResponse {

	private final int code;
	private final String message;
	private final HttpResponseBody body;

	HttpResponse(int code, String message, String body) {
		this.code = code;
		this.message = message;
		this.body = new HttpResponseBody(body);
	}

	public boolean isSuccessful() {
		// Only 200 through 299 count as success, so a 304 or a 199 is a failure.
		return code >= 200 && code < 300;
	}

	public String getMessage() {
		// For example, 404 and "Not Found" give "404 Not Found".
		return code + " " + message;
	}

	public HttpResponseBody getBody() {
		return body;
	}

	public static String getErrorMessage(HttpResponse response) {
		if (response == null) {
			return "The response is null.";
		}
		return response.getMessage() + "\n" + response.getBody().getContent();
	}
}
