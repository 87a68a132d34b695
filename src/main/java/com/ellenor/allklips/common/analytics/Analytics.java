/*
 * Builds one tracker lazily on first use, with the application instance as its context, and sends
 * every hit through it. Screen names come from the simple class name of the activity or fragment,
 * with an optional key after a slash. Events carry a category, an action and an optional label,
 * and errors become non-fatal exception hits. Because the tracker is shared, the screen name set
 * for one view stays on the hits that follow until the next screen is set.
 */
package com.ellenor.allklips.common.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's one Google Analytics tracker: screen views, events and non-fatal errors.
 */
public final class Analytics {

  private static Analytics instance;

  public final Tracker tracker;
  public final ExceptionParser exceptionParser;

  private Analytics(Context context) {
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
    // Hits are built but never leave the device: dry run keeps the library from dispatching them
    // and the opt-out switches it off, so no run reaches Google's servers.
    analytics.setDryRun(true);
    analytics.setAppOptOut(true);
    tracker = analytics.newTracker(context.getString(R.string.ga_tracking_id));
    exceptionParser = new StandardExceptionParser(context, null);
  }

  /**
   * Synchronized, so threads racing on the first call still create only one instance;
   * AllKlipsApp.onCreate must have run first, since the app instance is the context.
   */
  public static synchronized Analytics getInstance() {
    if (instance == null) {
      instance = new Analytics(AllKlipsApp.getInstance());
    }
    return instance;
  }

  /**
   * A screen view named after the activity's class.
   */
  public void startTracking(Activity activity) {
    sendScreen(activity.getClass().getSimpleName());
  }

  /**
   * A screen view named after the activity's class and the key of what it shows.
   */
  public void trackScreen(Activity activity, String key) {
    // For example, a MainActivity showing the key "kpop" is sent as "MainActivity/kpop".
    sendScreen(activity.getClass().getSimpleName() + "/" + key);
  }

  public void trackFragment(Fragment fragment) {
    sendScreen(fragment.getClass().getSimpleName());
  }

  private void sendScreen(String screenName) {
    tracker.setScreenName(screenName);
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  public void trackEvent(String category, String action) {
    trackEvent(category, action, null);
  }

  public void trackEvent(String category, String action, String label) {
    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(category, action);
    // Without a label, the hit carries only the category and the action.
    if (label != null) event.setLabel(label);
    tracker.send(event.build());
  }

  /**
   * A non-fatal error hit: the message, followed by the throwable's description when there is one.
   */
  public void trackError(String message, Throwable throwable) {
    // For example, the message "load failed" with a throwable gives "load failed: " followed by
    // the parser's description of that throwable, built with the current thread's name.
    String description = throwable == null ? message
        : message + ": " + exceptionParser.getDescription(Thread.currentThread().getName(), throwable);
    tracker.send(new HitBuilders.ExceptionBuilder()
        .setDescription(description)
        .setFatal(false)
        .build());
  }
}
