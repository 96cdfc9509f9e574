/*
 * Describes one request for HttpClient: URL, optional body and encoding, and a timeout. The
 * builder writes into a single instance, and build returns that same instance rather than a copy.
 */
package com.fentenor;

/**
 * A GET when it has no body, else a POST. With the encoding "gzip" the body is sent gzipped.
 */
public class HttpRequest {

    private String url;
    private String body;
    private String encoding;
    /**
     * In milliseconds; HttpClient uses it as both connect and read timeout.
     */
    private int timeout = 15000;

    private HttpRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getTimeout() {
        return timeout;
    }

    public static class Builder {

        private final HttpRequest request = new HttpRequest();

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder body(String body) {
            request.body = body;
            return this;
        }

        public Builder encoding(String encoding) {
            request.encoding = encoding;
            return this;
        }

        public Builder timeout(int millis) {
            request.timeout = millis;
            return this;
        }

        public HttpRequest build() {
            return request;
        }
    }
}
