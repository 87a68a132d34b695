/*
 * Null-safe emptiness checks for collections and maps, where a null argument counts as empty just
 * like size zero.
 */
package com.ellenor.allklips.common.util;

import java.util.Collection;
import java.util.Map;

public final class CollectionUtils {

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.size() <= 0;
  }

  public static boolean isEmpty(Map<?, ?> map) {
    return map == null || map.size() <= 0;
  }
}
