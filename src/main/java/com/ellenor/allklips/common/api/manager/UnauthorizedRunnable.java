package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.ToastBuilder;

final class UnauthorizedRunnable implements Runnable {
    private static final UnauthorizedRunnable instance = new UnauthorizedRunnable();

    private UnauthorizedRunnable() {}

    public static Runnable getInstance() {
        return instance;
    }

    /**
     * Runs on the main thread through ApiErrorHandler.postDelayed. Request code 1123 differs from
     * the upgrade code, so the two PendingIntents do not overwrite each other.
     */
    @Override public final void run() {
        // The rejected token may be the anonymous fallback; drop it so the restart fetches a new one.
        AppUtils.getSharedPreferences("aks").edit().remove("luat").remove("atx").apply();
        ApiClient.ApiErrorHandler.sendPendingIntent(1123, AllKlipsApp.createMainIntent());
        ToastBuilder.showShortMessageRes(R.string.err_unauthorized);
    }
}
