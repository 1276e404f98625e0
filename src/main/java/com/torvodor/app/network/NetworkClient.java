/*
 * Turns one request into a blocking HTTP POST. The base URL is read from preferences on every
 * call, and the body and the answer both go through the Gson passed in. Callers get either a
 * parsed, non-null object or an IOException, and an opened connection is closed in either case.
 */
package com.torvodor.app.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP client of the account service: posts a JSON body to a path under the base URL and
 * reads the JSON answer. The base URL is a setting kept in the "account_service" preferences.
 */
public final class NetworkClient {
    public static final String PREFERENCES = "account_service";
    public static final String KEY_BASE_URL = "base_url";

    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;
    private final Gson gson;

    public NetworkClient(Context context, Gson gson) {
        // Keeps the application context when there is one, so the client does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.gson = gson;
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        preferences(context).edit().putString(KEY_BASE_URL, baseUrl).apply();
    }

    public static String getBaseUrl(Context context) {
        return preferences(context).getString(KEY_BASE_URL, null);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Posts body as JSON to baseUrl + path and parses the answer as responseType. An unset base
     * URL or a non-2xx answer is an IOException.
     */
    public <T> T post(String path, Object body, Type responseType) throws IOException {
        // Read on each post, so a setBaseUrl takes effect on the next request.
        String baseUrl = getBaseUrl(context);
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IOException("No account service URL set");
        }
        // Paths begin with a slash, so a trailing one is dropped. Otherwise a base ending in "/"
        // plus "/auth/signout" would contain "//".
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        // Encoded before connecting so that its length is known for fixed-length streaming.
        byte[] payload = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            // Sends the request and waits for the status; only codes from 200 to 299 are read
            // further.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + path);
            }
            String answer;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                answer = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
            // Gson gives null for an empty answer body, and that is reported as an IOException
            // rather than returned.
            T parsed = gson.fromJson(answer, responseType);
            if (parsed == null) {
                throw new IOException("Empty answer from " + path);
            }
            return parsed;
        } finally {
            // Runs on success and on any exception after the connection was opened.
            connection.disconnect();
        }
    }
}
