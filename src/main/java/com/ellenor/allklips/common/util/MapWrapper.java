/*
 * Holds a public, mutable map field, set to an empty HashMap by the public constructor.
 */
package com.ellenor.allklips.common.util;

import java.util.HashMap;
import java.util.Map;

public final class MapWrapper<K, V> {

  public Map<K, V> map;

  public MapWrapper() {
    this(new HashMap<K, V>());
  }

  private MapWrapper(Map<K, V> map) {
    this.map = map;
  }
}
