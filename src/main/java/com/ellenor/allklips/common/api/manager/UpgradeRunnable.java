/*
 * Run by ApiClient's error handler after a 403 carrying error code 4030101; it releases the
 * session locally and launches the clear-task main intent with request code 1125.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.AllKlipsApp;

final class UpgradeRunnable implements Runnable {
    private static final UpgradeRunnable instance = new UpgradeRunnable();

    private UpgradeRunnable() {}

    public static Runnable getInstance() {
        return instance;
    }

    @Override public final void run() {
        ApiClient.ApiErrorHandler.sendPendingIntent(1125, AllKlipsApp.createClearTaskIntent());
    }
}
