/*
 * Adapts TrackingListener to deleting a klip: every tracked event calls
 * KlipDetailActivity.deleteKlip with the activity and the event id, whatever the event.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.app.TrackingListener;

import java.util.Map;

/**
 * Relays tracked events to the activity by id only. The extras map is not passed on.
 */
final class DeleteKlipConfirmListener implements TrackingListener {
  private final KlipDetailActivity activity;

  DeleteKlipConfirmListener(KlipDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onTrackEvent(int eventId, Map extras) {
    KlipDetailActivity.deleteKlip(activity, eventId);
  }
}
