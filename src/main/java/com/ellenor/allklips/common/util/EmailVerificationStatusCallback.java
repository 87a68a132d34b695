package com.ellenor.allklips.common.util;

import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.api.manager.VerificationResult;

final class EmailVerificationStatusCallback implements ListCallback<VerificationResult> {

  final UserMention.VerificationDialogListener outer;

  EmailVerificationStatusCallback(UserMention.VerificationDialogListener verificationDialogListener) {
    this.outer = verificationDialogListener;
  }

  @Override
  public final void onSuccess(VerificationResult result) {
    // Values other than these two are only logged, and they are still forwarded to the callback.
    switch (result) {
      case EMAIL_SENT:
        Analytics.getInstance().trackEvent("verification", "emailSent", outer.screenName);
        break;
      case ALREADY_VERIFIED:
        Analytics.getInstance().trackEvent("verification", "verified", outer.screenName);
        break;
      default:
        Logger.logDebug("verification status: " + result + "??? WTH?!");
    }
    // The loading dialog is hidden only after the callback returns. The same order applies in
    // onFailure.
    outer.callback.onSuccess(result);
    outer.showLoading(false);
  }

  @Override
  public final void onFailure(Exception e) {
    outer.callback.onFailure(e);
    outer.showLoading(false);
  }

  @Override
  public final void onCancel() {
    CancelUtil.cancel(this);
  }
}
