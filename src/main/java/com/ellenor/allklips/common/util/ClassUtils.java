/*
 * Static helpers that turn the checked reflection exceptions into null results.
 */
package com.ellenor.allklips.common.util;

import java.lang.reflect.Constructor;

/**
 * Reflection look-ups that answer null instead of throwing.
 */
public final class ClassUtils {

  /**
   * The constructor without parameters, of any visibility, or null when the class has none.
   */
  public static Constructor<?> getDefaultConstructor(Class<?> type) {
    try {
      return type.getDeclaredConstructor();
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  /**
   * The class of that name, or null when it cannot be loaded.
   */
  public static Class<?> findClass(String name) {
    try {
      // Class.forName also initializes the class, and errors from that, such as
      // ExceptionInInitializerError, are not caught.
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      return null;
    }
  }
}
