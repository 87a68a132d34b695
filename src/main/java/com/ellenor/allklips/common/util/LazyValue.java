/*
 * Caches compute()'s result on first get(); a null result is recomputed each call.
 */
package com.ellenor.allklips.common.util;

public abstract class LazyValue<T> implements Provider<T> {
  private T value;

  protected abstract T compute();

  @Override
  public final T get() {
    if (value == null) {
      value = compute();
    }
    return value;
  }
}
