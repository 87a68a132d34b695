/*
 * Generic supplier whose get returns a value of T on demand.
 */
package com.ellenor.allklips.common.util;

public interface Provider<T> {

  T get();
}
