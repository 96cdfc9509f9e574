package com.fentenor;

import java.io.ByteArrayOutputStream;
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
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());
            if (request.getBody() != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                boolean gzip = "gzip".equals(request.getEncoding());
                if (gzip) {
                    connection.setRequestProperty("Content-Encoding", "gzip");
                }
                OutputStream out = connection.getOutputStream();
                if (gzip) {
                    out = new GZIPOutputStream(out);
                }
                out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, connection.getResponseMessage(), read(in));
        } catch (Throwable e) {
            SdkLogger.error(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String resolve(String url) {
        String server = System.getProperty("fentenor.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        return server + (end < 0 ? "" : url.substring(end));
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    static class Holder {
        private static final HttpClient INSTANCE = new HttpClient();
    }
}
