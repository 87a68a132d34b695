/*
 * Writes messages to Android's log under one tag, through println(), which drops verbose and debug
 * priorities. The "AndTrack" variants also pass the message and throwable to
 * Analytics.trackError(), whatever the level. trackException() builds a non-fatal exception hit
 * itself, using the analytics exception parser and the current thread's name.
 */
package com.ellenor.allklips.common.util;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.ellenor.allklips.common.analytics.Analytics;

public final class Logger {

  private static final String TAG = "AllKlips";

  public static void logVerbose(String message) {
    println(Log.VERBOSE, TAG, message, null);
  }

  public static void logDebug(String message) {
    println(Log.DEBUG, TAG, message, null);
  }

  public static void logWarning(String message) {
    println(Log.WARN, TAG, message, null);
  }

  public static void logError(String message) {
    println(Log.ERROR, TAG, message, null);
  }

  /**
   * The debug text is never printed, because println() filters it out, but it is still tracked.
   */
  public static void logDebugAndTrack(String s, Throwable throwable) {
    println(Log.DEBUG, TAG, s, throwable);
    Analytics.getInstance().trackError(s, throwable);
  }

  /**
   * Logs an unexpected exception and reports it to analytics as a non-fatal exception.
   * @param throwable an exception to track
   */
  public static void trackException(Throwable throwable) {
    // The stack trace becomes the warning message itself, so it is printed even though the
    // logDebug() call below is not.
    println(Log.WARN, TAG, Log.getStackTraceString(throwable), null);
    Analytics analytics = Analytics.getInstance();
    logDebug("[trackError] throwable: " + throwable);
    String threadName = Thread.currentThread().getName();
    analytics.tracker.send(new HitBuilders.ExceptionBuilder()
        .setDescription(analytics.exceptionParser.getDescription(threadName, throwable))
        .setFatal(false)
        .build());
  }

  public static void logWarningAndTrack(String s, Throwable throwable) {
    println(Log.WARN, TAG, s, throwable);
    Analytics.getInstance().trackError(s, throwable);
  }

  public static void logErrorAndTrack(String s, Throwable throwable) {
    println(Log.ERROR, TAG, s, throwable);
    Analytics.getInstance().trackError(s, throwable);
  }

  private static void println(int priority, String tag, String msg, Throwable tr) {
    // only messages above debug level are printed
    if (priority > Log.DEBUG) {
      if (tr != null) {
        // Appending the trace keeps the message and its stack in one log entry.
        msg += '\n' + Log.getStackTraceString(tr);
      }
      Log.println(priority, tag, msg);
    }
  }
}
