/*
 * Sends one request synchronously over HttpURLConnection and returns its code and body text. The
 * presence of a body picks the method: POST with a JSON content type, otherwise the default GET.
 * executeAsync runs execute on the TaskExecutor. It calls onSuccess only for a 2xx response and
 * onFailed for everything else. resolve rewrites each URL from a system property before the
 * connection opens.
 */
package com.fentenor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP client of the SDK. When the system property fentenor.server is set (for example
 * http://127.0.0.1:8080), it replaces scheme, host and port of every request.
 */
public class HttpClient {

    public static HttpClient getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    /**
     * Runs on the SDK's background thread; the callback is told on that thread.
     */
    public void executeAsync(final HttpRequest request, final HttpCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = execute(request);
                // A 404 reaches onFailed with its response, but a thrown exception reaches it with
                // null.
                if (response != null && response.isSuccessful()) {
                    callback.onSuccess(request, response);
                } else {
                    callback.onFailed(request, response);
                }
            }
        });
    }

    /**
     * Returns null when the request could not be made.
     */
    public HttpResponse execute(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(request.getUrl())).openConnection();
            // The one timeout, 15000 ms unless set, bounds both connecting and each read.
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());
            if (request.getBody() != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For codes 400 and up the body sits in the error stream, which can be null, hence the
            // check below.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                // The whole body is buffered in memory. An empty or missing body becomes "", never
                // null.
                in.transferTo(text);
                in.close();
            }
            return new HttpResponse(code, text.toString("UTF-8"));
        } catch (Throwable e) {
            Logger.logThrowable(e);
            return null;
        } finally {
            // The connection is released on both the success and the failure path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String resolve(String url) {
        String server = System.getProperty("fentenor.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The host part starts after "://". A URL whose host is followed by "/v1/track" becomes
        // the property value plus "/v1/track". A URL with no slash after the host becomes the
        // property value alone.
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        return server + (end < 0 ? "" : url.substring(end));
    }
}
