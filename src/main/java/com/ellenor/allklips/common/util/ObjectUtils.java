/*
 * Helpers that tolerate null: a checked cast, a bounded array copy, integer parsing that falls
 * back to 0, toString that keeps null, and null-aware equality.
 */
package com.ellenor.allklips.common.util;

public final class ObjectUtils {

  public static <T> T cast(Object obj, Class<T> clazz) {
    // A mismatch yields null instead of throwing, e.g. cast("a", Integer.class) returns null.
    return obj != null && clazz != null && clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  /**
   * Copies array into a given array.
   *
   * @param source original array
   */
  public static <S, T extends S> T[] copyArray(S[] source, T[] target) {
    // Either array null or empty gives null, not the target.
    if (ArrayUtils.isEmpty(source) || ArrayUtils.isEmpty(target)) {
      return null;
    }
    // Only the overlap is copied: a source of 5 and a target of 3 fill all 3, and a longer target
    // keeps its tail entries.
    int length = Math.min(source.length, target.length);
    for (int i = 0; i < length; i++) {
      target[i] = (T) source[i];
    }
    return target;
  }

  public static int parseInt(String str) {
    int result = 0;
    try {
      if (str != null) {
        // Null, "12x" or an out-of-range value all give 0, the same as parsing "0".
        result = Integer.parseInt(str);
      }
    } catch (NumberFormatException ignore) {}
    return result;
  }

  public static long parseLong(String str) {
    long result = 0L;
    try {
      if (str != null) {
        result = Long.parseLong(str);
      }
    } catch (NumberFormatException ignore) {}
    return result;
  }

  /**
   * @param object an object
   * @return a string
   */
  public static String toStringOrNull(Object object) {
    return object == null ? null : object.toString();
  }

  public static boolean equalsNullSafe(Object a, Object b) {
    // For a non-null a, a's own equals() decides, including the case where b is null.
    if (a == null) return b == null;
    else return a.equals(b);
  }
}
