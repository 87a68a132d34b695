/*
 * Weak holder that registers itself on the app's Otto bus. It unregisters when get() finds the
 * referent gone. Only a weak reference to the bus is kept.
 */
package com.ellenor.allklips.common.util;

import com.ellenor.allklips.AllKlipsApp;
import com.squareup.otto.Bus;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class RegisteredHolder<T> extends WeakHolder<T> {

  private Reference<Bus> busReference;

  public RegisteredHolder(T object) {
    super(object);
  }

  @Override
  public final T get() {
    T t = super.get();
    // Cleanup happens lazily, on the first get() that sees the referent collected.
    if (t == null) unregister();
    return t;
  }

  public final void register() {
    // Registering again first detaches from the previous bus, so the holder is never registered
    // twice.
    if (busReference != null) {
      unregister();
    }
    final Bus bus = AllKlipsApp.getBus();
    this.busReference = new WeakReference<>(bus);
    bus.register(this);
  }

  public final void unregister() {
    final Bus bus = busReference == null ? null : busReference.get();
    if (bus != null) {
      bus.unregister(this);
    }
    // The reference is cleared even if the bus was already collected.
    this.busReference = null;
  }
}
