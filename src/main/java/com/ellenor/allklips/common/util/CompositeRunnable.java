/*
 * Runs a fixed array of runnables in order and skips null entries; an exception thrown by one
 * stops the rest from running.
 */
package com.ellenor.allklips.common.util;

public final class CompositeRunnable implements Runnable {

  private final Runnable[] runnables;

  public CompositeRunnable(Runnable... runnables) {
    this.runnables = runnables;
  }

  @Override
  public final void run() {
    for (Runnable runnable : runnables) {
      if (runnable != null) {
        runnable.run();
      }
    }
  }
}
