/*
 * Wraps an AuthManager so a Handler can later call scheduleRefresh, which cancels any pending user
 * fetch and starts a new one.
 */
package com.ellenor.allklips.common.api.manager;

final class AuthRefreshRunnable implements Runnable {
    private final AuthManager manager;

    private AuthRefreshRunnable(AuthManager manager) {
        this.manager = manager;
    }

    public static Runnable of(AuthManager manager) {
        return new AuthRefreshRunnable(manager);
    }

    @Override public final void run() {
        manager.scheduleRefresh();
    }
}
