/*
 * Holds the status code, status message and body text of one response. isSuccessful counts only
 * 2xx codes. errorMessage builds a log line such as "500 Internal Server Error <body>", or "no
 * response" for null.
 */
package com.fentenor;

public class HttpResponse {

    private final int code;
    private final String message;
    private final ResponseBody body;

    public HttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = new ResponseBody(body);
    }

    public ResponseBody body() {
        return body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public static String errorMessage(HttpResponse response) {
        if (response == null) {
            return "no response";
        }
        return response.code + " " + response.message + " " + response.body.string();
    }
}
