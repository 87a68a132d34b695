package com.ellenor.allklips.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public final class ArrayUtils {

  public static <T> boolean isEmpty(T[] arr) {
    return arr == null || arr.length <= 0;
  }

  public static <T> boolean contains(T[] arr, T entity) {
    if (!isEmpty(arr)) {
      for (T element : arr) {
        // entity is the receiver of equals(), so its own equality rules decide the match.
        if (ObjectUtils.equalsNullSafe(entity, element)) {
          return true;
        }
      }
    }
    return false;
  }

  public static <T> T firstOrNull(T[] arr) {
    return isEmpty(arr) ? null : arr[0];
  }

  /**
   * Returns a String that is a concatenation of a specified string {@code delimiter}
   * and the {@code String} representations of a set of {@code objs}, in the order given.
   *
   * @param objs an array of objects
   * @param delimiter string delimiter
   */
  public static <T> String join(T[] objs, String delimiter) {
    // A null array gives null and an empty array gives "". A null delimiter becomes ",", so [1, 2,
    // 3] with null gives "1,2,3".
    if (objs == null) {
      return null;
    }
    int len = objs.length;
    if (len <= 0) {
      return "";
    }
    if (delimiter == null) {
      delimiter = ",";
    }

    StringBuilder out = new StringBuilder();
    // Null elements are appended as "null".
    out.append(objs[0]);
    for (int x = 1; x < len; ++x) out.append(delimiter).append(objs[x]);
    return out.toString();
  }

  @SafeVarargs
  public static <T> ArrayList<T> newArrayList(T... items) {
    // Copying the Arrays.asList view gives a list that can grow and shrink.
    return new ArrayList<>(Arrays.asList(items));
  }

  @SafeVarargs
  public static <T> LinkedList<T> newLinkedList(T... items) {
    return new LinkedList<>(Arrays.asList(items));
  }
}
