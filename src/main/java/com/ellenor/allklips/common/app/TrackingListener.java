/*
 * Single callback that receives a tracking event id and its argument map.
 */
package com.ellenor.allklips.common.app;

import java.util.Map;

public interface TrackingListener {
    void onTrackEvent(int argId, Map<String, ?> args);
}
