package com.fentenor;

public class HttpResponse {

    private final int code;
    private final ResponseBody body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = new ResponseBody(body);
    }

    public boolean isSuccessful() {
        // Only 2xx counts as success: 204 passes, 304 and 404 do not.
        return code >= 200 && code < 300;
    }

    public ResponseBody getBody() {
        return body;
    }

    /**
     * The body text, or null for a request that got no response.
     */
    public static String getBodyString(HttpResponse response) {
        // A response whose body text is null also gives null, so null alone does not mean no
        // response.
        return response == null ? null : response.body.getText();
    }
}
