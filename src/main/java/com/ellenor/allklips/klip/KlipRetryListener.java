/*
 * Retry button for the klip-load error toast. Unless the activity is finishing, it asks the
 * activity to reload the klip. The button view and token are ignored.
 */
package com.ellenor.allklips.klip;

import android.os.Parcelable;
import android.view.View;

import com.ellenor.allklips.common.util.ToastBuilder;

final class KlipRetryListener implements ToastBuilder.ToastButtonListener {
  private final KlipLoadCallback callback;

  KlipRetryListener(KlipLoadCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onClick(View button, Parcelable token) {
    if (callback.activity.isFinishing()) {
      return;
    }
    callback.activity.reloadKlip();
  }
}
