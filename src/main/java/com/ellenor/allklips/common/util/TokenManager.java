/*
 * Lazily created singleton holding one-shot listeners. On a logout event, every token listener
 * receives true. On a token error event, every failure listener receives the exception. Each list
 * is cleared after dispatch and the manager detaches from the bus. Adding a non-null listener
 * attaches the manager to the app's current bus again, so the next event is heard.
 */
package com.ellenor.allklips.common.util;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.data.ErrorCallback;
import com.ellenor.allklips.common.data.Receiver;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;

public final class TokenManager {

  /**
   * Created on the first add call.
   */
  private static TokenManager instance;
  private AbstractList<Receiver<Boolean>> tokenListeners = new ArrayList<>();
  private AbstractList<ErrorCallback> failureListeners = new ArrayList<>();
  private Reference<Bus> bus;

  private TokenManager() {
  }

  private static TokenManager getInstance() {
    if (instance == null) {
      instance = new TokenManager();
    }
    return instance;
  }

  /**
   * A null listener is ignored, but the manager is still returned.
   */
  public static TokenManager addTokenListener(Receiver<Boolean> listener) {
    TokenManager manager = getInstance();
    if (listener != null) {
      manager.tokenListeners.add(listener);
      manager.registerBus();
    }
    return manager;
  }

  public static void addFailureListener(ErrorCallback listener) {
    TokenManager manager = getInstance();
    if (listener != null) {
      manager.failureListeners.add(listener);
      manager.registerBus();
    }
  }

  private Bus getBus() {
    return bus == null ? null : bus.get();
  }

  /**
   * Re-reads the app bus on every add. If it changed, the old bus is detached before the new one
   * gets bus.register(this), so the manager is never attached to two buses.
   */
  private void registerBus() {
    final Bus bus = AllKlipsApp.getBus();
    final Bus localBus = getBus();
    // Buses are compared by identity. When the bus is unchanged, nothing is re-registered.
    if (bus != localBus) {
      detachBus(localBus);
      if (bus != null) {
        this.bus = new WeakReference<>(bus);
        bus.register(this);
      }
    }
  }

  private void unregisterBus() {
    detachBus(getBus());
  }

  private void detachBus(final Bus bus) {
    if (bus != null) {
      // The field is cleared before unregistering.
      this.bus = null;
      bus.unregister(this);
    }
  }

  @Subscribe
  public final void onLogout(AuthManager.LogoutEvent event) {
    if (event == null) {
      throw new IllegalArgumentException();
    }

    for (Receiver<Boolean> listener : tokenListeners) {
      listener.onSuccess(true);
    }
    // Failure listeners are kept after a logout. They are not notified until the manager is
    // attached to a bus again by a later add.
    tokenListeners.clear();
    unregisterBus();
  }

  @Subscribe
  public final void onTokenError(AuthManager.ErrorEvent event) {
    // Tracked at debug level, so the message is not printed, only reported.
    Logger.logDebugAndTrack("Could not get token", event.exception);
    for (ErrorCallback listener : failureListeners) {
      listener.onFailure(event.exception);
    }
    // As on logout, token listeners survive an error and wait for the next attach.
    failureListeners.clear();
    unregisterBus();
  }
}
