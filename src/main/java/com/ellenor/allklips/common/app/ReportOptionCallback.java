/*
 * Handles the outcome of a spam report request sent by ReportOptionDialogFragment, showing a toast
 * for success or failure.
 */
package com.ellenor.allklips.common.app;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.holder.StringPair;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class ReportOptionCallback implements ListCallback {
  final ReportOptionDialogFragment fragment;

  ReportOptionCallback(ReportOptionDialogFragment owner) {
    super();
    this.fragment = owner;
  }

  @Override
  public final void onSuccess(Object result) {
    Logger.logDebug("Reported successfully");
    ToastBuilder.showMessageRes(R.string.report_msg_success);
    // After a successful report, the reported target's id and type are posted on the app bus as a
    // StringPair so that subscribers can react to it.
    AllKlipsApp.getBus().post(new StringPair(fragment.targetId, fragment.targetType));
  }

  @Override
  public final void onFailure(Object error) {
    // The failure value must be an Exception, otherwise this cast throws.
    Exception e = (Exception) error;
    Logger.logDebug("Failed to report" + e.getMessage());
    ToastBuilder.showMessageRes(R.string.report_msg_failed);
  }

  @Override
  public final void onCancel() {
    CancelUtil.cancel(this);
  }
}
