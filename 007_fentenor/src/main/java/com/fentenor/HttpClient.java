/*
 * Sends requests with HttpURLConnection and returns code, message and body text, or null when no
 * exchange completed. executeAsync runs execute on the ThreadManager and picks the callback:
 * onSuccess only for a 2xx response, onFailed for anything else, including null. A request with a
 * body goes out as a JSON POST, gzipped when asked; one without a body is a plain GET.
 */
package com.fentenor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * HTTP client of the SDK. When the system property fentenor.server is set (for example
 * http://127.0.0.1:8080), it replaces scheme, host and port of every request.
 */
public class HttpClient {

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return Holder.INSTANCE;
    }

    public void executeAsync(final HttpRequest request, final HttpCallback callback) {
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = execute(request);
                // A 404 with a body still goes to onFailed, and the response is passed along so
                // its text can be logged.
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
            // Any exception here, such as a malformed URL or a timeout, ends in the catch and
            // returns null.
            connection = (HttpURLConnection) target(request.getUrl()).openConnection();
            // The same value limits connecting and each single read, so a slow answer can take
            // longer than it in total.
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());
            if (request.getBody() != null) {
                send(connection, request);
            }
            int code = connection.getResponseCode();
            // For error codes the body is in the error stream, which can be null, hence the check
            // below.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return new HttpResponse(code, connection.getResponseMessage(), text.toString("UTF-8"));
        } catch (Throwable e) {
            SdkLogger.error(e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including after an exception.
                connection.disconnect();
            }
        }
    }

    private static URL target(String url) throws IOException {
        String server = System.getProperty("fentenor.server");
        if (server == null || server.isEmpty()) {
            return new URL(url);
        }
        return new URL(new URL(server), new URL(url).getFile());
    }

    private static void send(HttpURLConnection connection, HttpRequest request) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Any other encoding, or none, sends the body uncompressed.
        boolean gzip = "gzip".equals(request.getEncoding());
        if (gzip) {
            connection.setRequestProperty("Content-Encoding", "gzip");
        }
        OutputStream out = gzip ? new GZIPOutputStream(connection.getOutputStream()) : connection.getOutputStream();
        out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
        // Closing the gzip stream writes its trailer, so this must happen before the response code
        // is read.
        out.close();
    }

    static class Holder {
        private static final HttpClient INSTANCE = new HttpClient();
    }
}
