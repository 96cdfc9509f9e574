package com.fentenor;

/**
 * A POST of a JSON body (a GET when there is no body), built by chained setters.
 */
public class HttpRequest {

    /**
     * Default timeout is 15000 ms, which is 15 s.
     */
    private String url;
    private String body;
    private int timeout = 15000;

    public static HttpRequest create() {
        return new HttpRequest();
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * A null body leaves the request a GET; any body makes it a POST.
     */
    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public HttpRequest setTimeout(int timeoutInMillis) {
        this.timeout = timeoutInMillis;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public int getTimeout() {
        return timeout;
    }
}
