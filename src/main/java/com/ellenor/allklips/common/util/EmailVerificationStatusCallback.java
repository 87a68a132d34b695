/*
 * Receives the verifyEmail() result started from a VerificationDialogListener. It records an
 * analytics event named after the result, then forwards the result to the listener's callback.
 * Last, it hides the loading dialog that the listener showed before starting the request.
 */
package com.ellenor.allklips.common.util;

import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.api.manager.VerificationResult;

final class EmailVerificationStatusCallback implements ListCallback<VerificationResult> {

  final UserMention.VerificationDialogListener listener;

  EmailVerificationStatusCallback(UserMention.VerificationDialogListener verificationDialogListener) {
    this.listener = verificationDialogListener;
  }

  @Override
  public final void onSuccess(VerificationResult result) {
    switch (result) {
      case EMAIL_SENT:
        Analytics.getInstance().trackEvent("verification", "emailSent", listener.screenName);
        break;
      case ALREADY_VERIFIED:
        Analytics.getInstance().trackEvent("verification", "verified", listener.screenName);
        break;
      default:
        // Logger drops debug messages, so an unexpected result leaves no log output, only the
        // forwarded result.
        Logger.logDebug("verification status: " + result + "??? WTH?!");
    }
    // The callback runs before the loading dialog is hidden.
    listener.callback.onSuccess(result);
    listener.showLoading(false);
  }

  @Override
  public final void onFailure(Exception e) {
    // Failures are not tracked here. They are only forwarded, and then the dialog is hidden.
    listener.callback.onFailure(e);
    listener.showLoading(false);
  }

  @Override
  public final void onCancel() {
    CancelUtil.cancel(this);
  }
}
