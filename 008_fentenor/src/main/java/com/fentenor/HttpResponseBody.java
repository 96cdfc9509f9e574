/*
 * Wraps the body text unchanged; getContent and asString return the same string, which may be
 * null.
 */
package com.fentenor;

/**
 * Text of a response body.
 */
public class HttpResponseBody {

	private final String content;

	HttpResponseBody(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public String asString() {
		return content;
	}
}
