/*
 * Keeps the running application reachable from static code, together with one Otto event bus and
 * one main-looper handler that every caller shares. The ApiClient locale header is applied at
 * creation and again on every configuration change, so requests follow a changed device language.
 * The restart intents are built by StartupRouter from the stored instance, so they need onCreate
 * to have run first.
 */
package com.ellenor.allklips;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.ellenor.allklips.common.api.manager.ApiClient;
import com.squareup.otto.Bus;

/**
 * The application: holds the one event bus and a handler on the main looper, and builds the
 * intents that restart the app through StartupRouter.
 */
public class AllKlipsApp extends Application {
    private static AllKlipsApp instance;
    /**
     * Created when the class loads, not in onCreate, so the bus exists even before instance is
     * set.
     */
    private static final Bus bus = new Bus();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else, so getInstance, getContext and the intent builders have a
        // context; before this line they return null.
        instance = this;

        ApiClient.applyLocaleHeader();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ApiClient.applyLocaleHeader();
    }

    public static AllKlipsApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Bus getBus() {
        return bus;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getHandler() {
        // The same handler as getMainHandler returns.
        return mainHandler;
    }

    /**
     * Restarts the app on its usual first screen.
     */
    public static Intent createMainIntent() {
        return StartupRouter.createLaunchIntent(instance);
    }

    /**
     * Restarts the app on the update screen.
     */
    public static Intent createClearTaskIntent() {
        Intent intent = StartupRouter.createLaunchIntent(instance);

        // This extra is the only difference from the intent of createMainIntent.
        StartupRouter.putLaunchExtras(intent, true);

        return intent;
    }
}
