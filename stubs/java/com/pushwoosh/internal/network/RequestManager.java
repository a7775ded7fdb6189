/* Stand-in for the Pushwoosh SDK's RequestManager: posts a request's JSON body to <server>/<method>, where the
 * system property com.pushwoosh.server names the server. Requests go out one after another on a worker thread,
 * which then hands the callback a success (2xx answer), a failure (other answer), or the network error b when
 * the server can't be reached or none is set. */
package com.pushwoosh.internal.network;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {
    public static final String SERVER_PROPERTY = "com.pushwoosh.server";
    private static final int TIMEOUT_MS = 10000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void sendRequest(a request, Callback callback) {
        executor.execute(() -> callback.process(send(request)));
    }

    private static Result send(a request) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return Result.failure(new b("no push server set", null));
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server + "/" + request.getMethod()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                return Result.failure(new IOException("push server answered " + status));
            }
            return Result.success();
        } catch (IOException e) {
            return Result.failure(new b("push server unreachable", e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
