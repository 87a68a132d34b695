package com.ellenor.allklips.common.util;

import com.ellenor.allklips.AllKlipsApp;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class RegisteredHolder<T> extends WeakHolder<T> {

  private Reference<com.squareup.a.b_2> busReference;

  public RegisteredHolder(T object) {
    super(object);
  }

  @Override
  public final T get() {
    // Once the referent is gone, the first get() detaches from the bus.
    T t = super.get();
    if (t == null) unregister();
    return t;
  }

  public final void register() {
    // Detaches any earlier bus first, so the holder is never attached to two buses.
    if (busReference != null) {
      unregister();
    }
    final com.squareup.a.b_2 bus = AllKlipsApp.getBus();
    // Held weakly so the holder does not keep the bus alive.
    this.busReference = new WeakReference<>(bus);
    bus.a(this);
  }

  public final void unregister() {
    final com.squareup.a.b_2 bus = busReference == null ? null : busReference.get();
    if (bus != null) {
      bus.b(this);
    }
    this.busReference = null;
  }
}
