/*
 * Gives tests blocking sign-up, sign-in and verification. Each call first waits for AuthManager's
 * session token, then sends the request through AuthApi with AuthManager's own login callback
 * wrapped around a Result. It then polls the shared AtomicReference until the callback has stored
 * a value or an error. On success it returns AuthManager's current user rather than the callback's
 * value, so the caller gets whatever AuthManager stored.
 */
package com.ellenor.allklips.testing;

import com.ellenor.allklips.common.api.AuthApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.User;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Signs users up, in and out through the app's own AuthApi and AuthManager, as the sign-up and
 * sign-in forms do, against the stand-in server (StubServer.start() first, which signs out).
 * Accounts have the password PASSWORD unless a test gives another.
 */
public final class Accounts {
    public static final String PASSWORD = "secret123";

    private Accounts() {
    }

    /**
     * Waits for the session AuthManager opens (its anonymous token), so that a later sign-in is not
     * overwritten by it.
     */
    public static void awaitSession() {
        // Waits up to 30 seconds for the token.
        StubServer.await(() -> AuthManager.getInstance().getAccessToken() != null, 30000);
    }

    /** Creates an (unverified) account; the app is then signed in as that user. */
    public static User signUp(String name, String email) {
        return signUp(name, email, PASSWORD);
    }

    public static User signUp(String name, String email, String password) {
        awaitSession();
        // Null while the request is pending; afterwards it holds either the value or an Exception.
        AtomicReference<Object> result = new AtomicReference<>();
        ApiClient.getService(AuthApi.class).signUpWithEmail(name, email, password,
                AuthManager.getInstance().createLoginCallback(new Result<>(result)));
        return awaitUser(result);
    }

    public static User signIn(String email) {
        return signIn(email, PASSWORD);
    }

    public static User signIn(String email, String password) {
        awaitSession();
        AtomicReference<Object> result = new AtomicReference<>();
        ApiClient.getService(AuthApi.class).loginWithEmail(email, password,
                AuthManager.getInstance().createLoginCallback(new Result<>(result)));
        return awaitUser(result);
    }

    /** Verifies the email on the server, then signs in again so the app knows it. */
    public static User verify(String email) {
        // The @ is encoded as %40 because the email travels in a query string.
        StubServer.control("verify?email=" + email.replace("@", "%40"));
        return signIn(email);
    }

    /** Signs out on this device only. */
    public static void signOut() {
        AuthManager.getInstance().logout(true);
    }

    private static User awaitUser(AtomicReference<Object> result) {
        StubServer.await(() -> result.get() != null, 30000);
        // Failures and cancellations both land here, because Result stores an Exception for
        // either.
        if (result.get() instanceof Exception) {
            throw new AssertionError("sign-in failed", (Exception) result.get());
        }
        // The user comes from AuthManager, which the login callback updates, and not from the
        // callback's value.
        return AuthManager.getInstance().user;
    }

    /** Keeps the value or the error of a request. */
    public static final class Result<T> implements ListCallback<T> {
        /**
         * Shared with the caller, which polls it until any of the three methods sets it.
         */
        private final AtomicReference<Object> result;

        public Result(AtomicReference<Object> result) {
            this.result = result;
        }

        @Override
        public void onSuccess(T value) {
            result.set(value);
        }

        @Override
        public void onFailure(Exception e) {
            result.set(e);
        }

        @Override
        public void onCancel() {
            // A new Exception keeps the reference non-null, so awaitUser stops waiting and reports
            // a failure.
            result.set(new Exception("cancelled"));
        }
    }
}
