/*
 * Handles loading a klip on the detail screen. On success it hides the progress view and passes
 * the klip, with the activity's column setting, to onKlipLoaded. On failure it shows a toast with
 * a retry button and hides the progress. It also invalidates the options menu so the menu is
 * rebuilt for the failed state. Both paths do nothing once the activity is finishing.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class KlipLoadCallback implements ListCallback {
  final KlipDetailActivity activity;

  KlipLoadCallback(KlipDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(Object result) {
    Klip klip = (Klip) result;
    if (activity.isFinishing()) {
      return;
    }
    KlipDetailActivity.hideProgressView(activity);
    KlipDetailActivity.onKlipLoaded(activity, klip, activity.klipColumns);
  }

  @Override
  public final void onFailure(Object error) {
    Exception e = (Exception) error;
    if (activity.isFinishing()) {
      return;
    }
    Logger.logWarningAndTrack("Failed to load a klip", e);
    // The toast is built once and cached on the activity, so repeated failures reuse it and its
    // retry button instead of stacking new toasts.
    if (activity.toast == null) {
      ToastBuilder builder = ToastBuilder.create(activity);
      builder.style = 6;
      activity.toast = builder
        .setTitle(R.string.err_load_klip)
        .setButton(com.github.johnpersano.supertoasts.SuperToast.Icon.Dark.REFRESH, R.string.retry, new KlipRetryListener(this))
        .build();
    }

    activity.toast.show();

    KlipDetailActivity.hideProgressView(activity);
    activity.supportInvalidateOptionsMenu();
  }

  @Override
  public final void onCancel() {
    CancelUtil.cancel(this);
  }
}
