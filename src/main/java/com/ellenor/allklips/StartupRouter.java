/*
 * Builds and reads the intent extras that decide where the app goes on launch or restart.
 * createLaunchIntent makes a restart intent marked as not a fresh launch. resolveLaunchTarget
 * reads those extras to pick the update screen, the welcome screen for logged-out users, or the
 * main activity. It posts a Marker on the bus only for fresh launches.
 */
package com.ellenor.allklips;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ellenor.allklips.common.app.AppUpdateActivity;
import com.ellenor.allklips.common.holder.Marker;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.welcome.WelcomeActivity;

final class StartupRouter {
    static Intent createLaunchIntent(Context context) {
        Intent intent;

        // makeRestartActivityTask needs Honeycomb. Older versions instead clear back to
        // MainActivity and set the fakeRestart extra that isFakeRestart reads.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            intent = MainActivity.createIntent(context);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fakeRestart", true);
        } else {
            intent = Intent.makeRestartActivityTask(new ComponentName(context, StartActivity.class));
        }

        // Setting appLaunching to false keeps resolveLaunchTarget from posting the launch Marker
        // for a restart.
        putLaunchExtras(intent, false);

        return intent;
    }

    static void putLaunchExtras(Intent intent, boolean appUpdateRequired) {
        intent.putExtra("appLaunching", false);
        intent.putExtra("appUpdateRequired", appUpdateRequired);
    }

    static boolean isFakeRestart(Intent intent) {
        return (intent != null && intent.getBooleanExtra("fakeRestart", false));
    }

    static Intent resolveLaunchTarget(Context context, Intent intent) {
        Bundle bundle = (intent == null ? null : intent.getExtras());
        Intent launchIntent;
        // With no extras, the launch counts as fresh and no update is required.
        boolean appLaunching = true, appUpdateRequired = false;

        if (bundle != null) {
            appLaunching = bundle.getBoolean("appLaunching", true);
            appUpdateRequired = bundle.getBoolean("appUpdateRequired", false);
        }

        if (appUpdateRequired) {
            launchIntent = AppUpdateActivity.createIntent(context);
        } else {
            if (appLaunching) AllKlipsApp.getBus().post(new Marker());

            launchIntent = MainActivity.createIntent(context);

            // A logged-out user is sent to the welcome screen instead of the main activity.
            if (!AuthManager.getInstance().isLoggedIn()) launchIntent = WelcomeActivity.createIntent(context);
        }

        return launchIntent;
    }
}
