/*
 * Lets a scrolling view report its scroll events to a registered ScrollCallback.
 */
package com.ellenor.allklips.common.app;

public interface ScrollHost {
  void setScrollCallback(ScrollCallback callback);

  interface ScrollCallback {
    void onScrolled(int dist);

    void onScrollStopped();

    void onScrollStarted();

    void onScrollEnded();

    void setHideOnScroll(boolean enabled);
  }
}
