/*
 * Turns a callback-style call of the app's API into a blocking one. await hands the request an
 * Accounts.Result holding an AtomicReference, then idles the main looper through StubServer.await
 * until something non-null is stored there. A stored Exception fails the test; any other value is
 * returned.
 */
package com.ellenor.allklips.testing;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Sends one request through the app's own API classes and waits for its answer from the stand-in
 * server (StubServer.start() first).
 */
public final class Requests {

    private Requests() {
    }

    /** A call of the app's API that answers to the given callback. */
    public interface Request<T> {
        void send(Accounts.Result<T> callback);
    }

    /** Returns the answer; fails the test when the request fails. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Request<T> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.send(new Accounts.Result<>(result));
        // The wait ends on any non-null value. After 30 seconds with nothing stored,
        // StubServer.await throws its own AssertionError.
        StubServer.await(() -> result.get() != null, 30000);
        if (result.get() instanceof Exception) {
            throw new AssertionError("request failed", (Exception) result.get());
        }
        // This cast is unchecked, so a wrong T surfaces only where the caller uses the value.
        return (T) result.get();
    }
}
