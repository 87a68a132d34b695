/*
 * Builds instances of a class through a chosen declared constructor using reflection. of fixes the
 * class, withParameterTypes fixes the constructor signature, and newInstance looks up that
 * constructor and calls it with the given arguments.
 */
package com.ellenor.allklips.common.util;

import java.lang.reflect.Constructor;

public final class ReflectionFactory<T> {

  private Class<T> type;

  private ReflectionFactory(Class<T> type) {
    this.type = type;
  }

  public static <T> ReflectionFactory<T> of(Class<T> type) {
    if (type == null) throw new NullPointerException();
    return new ReflectionFactory<>(type);
  }

  public final Creator<T> withParameterTypes(Class<?>... parameterTypes) {
    return new Creator<>(type, parameterTypes);
  }

  public static final class Creator<T> {

    private final Class<T> type;
    private final Class<?>[] parameterTypes;

    private Creator(Class<T> type, Class<?>[] parameterTypes) {
      this.type = type;
      this.parameterTypes = parameterTypes;
    }

    public final T newInstance(Object... args) {
      T result = null;

      try {
        Constructor<T> constructor = type.getDeclaredConstructor(parameterTypes);
        // This lets private and package-private constructors be called.
        constructor.setAccessible(true);
        result = constructor.newInstance(args);
      } catch (Exception e) {
        Logger.logWarningAndTrack("Couldn't create " + type.getSimpleName() + " by reflection", e);
      }

      return result;
    }
  }
}
