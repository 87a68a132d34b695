/*
 * Adds a finishing check to RegisteredHolder's validity test and lets callers defer work to the
 * main thread.
 */
package com.ellenor.allklips.common.util;

import android.app.Activity;

import com.ellenor.allklips.AllKlipsApp;

/**
 * A bus subscriber that holds its activity weakly and reaches it only while it is not finishing.
 */
public abstract class WeakActivityHandler<A extends Activity> extends RegisteredHolder<A> {

  protected WeakActivityHandler(A activity) {
    super(activity);
  }

  @Override
  protected boolean isValid(A activity) {
    return super.isValid(activity) && !activity.isFinishing();
  }

  /**
   * Runs the callback later on the main thread, if the activity is still there then.
   */
  public final void post(final ValueCallback<A> callback) {
    // The check runs when the runnable executes, not when it is posted, so an activity that
    // finishes in between is skipped.
    AllKlipsApp.getMainHandler().post(() -> ifPresent(callback));
  }
}
