/*
 * Packs a load listener and an IOException into a Runnable that passes the failure to
 * notifyFailure when run, so the report can be handed to anything that accepts a Runnable.
 */
package com.ellenor.allklips.common.util;

import java.io.IOException;

final class FailureNotifier implements Runnable {

  private final AsyncLoader.LoadListener callback;
  private final IOException error;

  private FailureNotifier(AsyncLoader.LoadListener callback, IOException error) {
    this.callback = callback;
    this.error = error;
  }

  public static Runnable of(AsyncLoader.LoadListener callback, IOException error) {
    return new FailureNotifier(callback, error);
  }

  @Override
  public final void run() {
    callback.notifyFailure(error);
  }
}
