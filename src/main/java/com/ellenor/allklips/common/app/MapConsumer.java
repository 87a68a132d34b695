/*
 * Receives a map of string keys to values of any type.
 */
package com.ellenor.allklips.common.app;

import java.util.Map;

public interface MapConsumer {
  void consume(Map<String, ?> map);
}
