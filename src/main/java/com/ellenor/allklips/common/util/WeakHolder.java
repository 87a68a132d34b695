/*
 * Holds a value through a weak reference and hands it out only while it passes isValid. Once a get
 * finds it collected or invalid, the reference is dropped for good. Subclasses narrow validity by
 * overriding isValid.
 */
package com.ellenor.allklips.common.util;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class WeakHolder<T> {

  private Reference<T> reference;

  public WeakHolder(T content) {
    this.reference = new WeakReference<>(content);
  }

  public T get() {
    T content = null;

    if (reference != null) {
      content = reference.get();
      if (!isValid(content)) {
        // After this, every later get returns null, even if the value would become valid again.
        reference = null;
        content = null;
      }
    }

    return content;
  }

  public final boolean isPresent() {
    return get() != null;
  }

  public final void ifPresent(ValueCallback<T> callback) {
    if (callback != null) {
      T content = get();
      if (content != null) callback.accept(content);
    }
  }

  protected boolean isValid(T content) {
    return content != null;
  }

  public interface ValueCallback<T> {
    void accept(T value);
  }
}
