package com.ellenor.allklips.common.util;

import java.io.IOException;

/**
 * Delivers the stored error to the listener when run, and both are captured at creation.
 */
final class FailureNotifier implements Runnable {

  private final Loader.LoadListener callback;
  private final IOException error;

  private FailureNotifier(Loader.LoadListener callback, IOException error) {
    this.callback = callback;
    this.error = error;
  }

  public static Runnable of(Loader.LoadListener callback, IOException error) {
    return new FailureNotifier(callback, error);
  }

  @Override
  public final void run() {
    callback.notifyFailure(error);
  }
}
