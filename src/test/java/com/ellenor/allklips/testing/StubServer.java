/*
 * Runs the REST server for tests and lets tests reach and wait on it. start brings up ApiServer on
 * its default port, warms the app's HTTP stack once per sandbox through Requests.await, then calls
 * control("reset"). control POSTs to the server's /_stub/ paths over plain HttpURLConnection,
 * outside the app's own API classes. await is the shared wait loop: it idles Robolectric's main
 * looper so queued callbacks run, then tests a condition, until a deadline; Requests, Views and
 * the tests all wait through it.
 */
package com.ellenor.allklips.testing;

import android.os.Looper;

import com.ellenor.allklips.common.api.AuthApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.auth.TokenInfo;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Runs the stand-in REST server (stubserver.ApiServer) for Robolectric tests. The server is shared
 * by every sandbox of the JVM: each sandbox has its own class loader, so it is reached over HTTP.
 */
public final class StubServer {
    /** Whether the app's HTTP stack has answered once in this sandbox. */
    private static boolean warm;

    private StubServer() {
    }

    /**
     * Starts the server in this JVM unless its port is already bound, and resets its data to the
     * seed. (TestApp puts away what earlier tests left in the app.)
     */
    public static void start() {
        // The server must be up before the warm-up request below, which goes to it.
        ApiServer.start(ApiServer.defaultPort());
        if (!warm) {
            // The first request starts the app's HTTP stack, which takes seconds: the tests' own
            // waits need not allow for it.
            Requests.<TokenInfo>await(callback -> ApiClient.getService(AuthApi.class).getToken(callback));
            warm = true;
        }
        // Reset runs after the warm-up, so every test begins from the seed data whatever the
        // warm-up or earlier tests did.
        control("reset");
    }

    /**
     * Calls the server's control path, e.g. control("settings?minVersion=40"),
     * control("verify?email=a%40b.com") or control("records"), and returns the JSON answer.
     */
    public static String control(String pathAndQuery) {
        try {
            URL url = new URL("http://127.0.0.1:" + ApiServer.defaultPort() + "/_stub/" + pathAndQuery);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // getResponseCode sends the POST and reads the status; it picks the stream below.
            // Statuses of 400 and up are read from the error stream.
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops at end of stream, or at once when there is no stream. The error stream can be
            // null, and the failure then reports an empty body.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            if (status >= 400) {
                throw new AssertionError("stub server: /_stub/" + pathAndQuery + " gave " + status + ": "
                        + body.toString(StandardCharsets.UTF_8.name()));
            }
            return body.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new AssertionError("stub server unreachable", e);
        }
    }

    /** Idles the main looper until the condition holds; fails after timeoutMs. */
    public static void await(BooleanSupplier condition, long timeoutMs) {
        // Waiting with a timeout of 0 still idles the looper and tests the condition at least
        // once, as Views.clickPreference relies on.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling comes before the test so the condition sees what queued callbacks, such as
            // answers from the HTTP threads, have done.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that turns true at
            // the last idle still passes.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                // The short sleep lets background threads finish and post their answers before the
                // next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted", e);
            }
        }
    }
}
