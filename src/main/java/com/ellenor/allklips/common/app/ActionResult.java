/*
 * Lets a caller report an outcome to the listener: cancel() sends event code 0 with no data, and
 * builder() collects key/value pairs that commit() sends with code -1. The builder keeps a
 * reference to its ActionResult and reads that object's listener only when commit() runs, so a
 * listener set after the builder was made still receives the result.
 */
package com.ellenor.allklips.common.app;

import com.ellenor.allklips.common.util.CollectionUtils;

import java.util.AbstractMap;
import java.util.HashMap;

public final class ActionResult {
  /**
   * Set from within the package; while it is null, cancel() and commit() send nothing.
   */
  TrackingListener listener;

  public final void cancel() {
    if (listener != null) {
      listener.onTrackEvent(0, null);
    }
  }

  public final ActionResultBuilder builder() {
    return new ActionResultBuilder(this);
  }

  public static final class ActionResultBuilder {
    /**
     * Created on the first put(), so a builder that never receives a pair never allocates a map.
     */
    private AbstractMap<String, Object> values;
    private ActionResult owner;

    public ActionResultBuilder(ActionResult owner) {
      super();
      this.owner = owner;
    }

    public final ActionResultBuilder put(String key, Object value) {
      if (this.values == null) {
        values = new HashMap<>();
      }

      // A repeated key replaces its earlier value, because HashMap keeps one entry per key.
      this.values.put(key, value);

      return this;
    }

    public final void commit() {
      // An empty or never-created map is sent as null, so the listener only needs a null check.
      AbstractMap<String, Object> pairs = CollectionUtils.isEmpty(values) ? null : this.values;

      if (owner.listener != null) {
        owner.listener.onTrackEvent(-1, pairs);
      }
    }
  }
}
