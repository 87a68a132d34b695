/*
 * Wraps a caller's verification callback with user feedback. A success shows a reminder toast for
 * a sent email or a green toast for an already verified address. A failure is tracked, logged and
 * toasted. Both paths forward to the inner callback only while host.isPresent() holds, so a host
 * that is gone gets nothing forwarded.
 */
package com.ellenor.allklips.common.util;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.api.manager.VerificationResult;
import com.github.johnpersano.supertoasts.util.Style;

import java.util.concurrent.CancellationException;

public final class EmailVerificationCallback implements ListCallback<VerificationResult> {

  final WeakHolder host;
  final ListCallback<VerificationResult> callback;
  final String screenName;

  public EmailVerificationCallback(WeakHolder host,
                                   ListCallback<VerificationResult> callback,
                                   String screenName) {
    this.host = host;
    this.callback = callback;
    this.screenName = screenName;
  }

  @Override
  public final void onSuccess(VerificationResult result) {
    // Without a present host the result is dropped: no toast and no forwarding.
    if (host.isPresent()) {
      switch (result) {
        case EMAIL_SENT:
          User user = AuthManager.getInstance().user;

          // With no signed-in user the reminder toast is skipped, but the result is still
          // forwarded below.
          if (user != null) {
            String message = AllKlipsApp.getInstance().getString(R.string.email_confirm_reminder, user.email);
            ToastBuilder.showMessage(message);
          }
          break;
        case ALREADY_VERIFIED:
          ToastBuilder.showStyledMessage(Style.GREEN, R.string.email_confirm_verified);
          break;
      }
      // Results other than the two handled cases reach this line with no toast.
      callback.onSuccess(result);
    }
  }

  @Override
  public final void onFailure(Exception e) {
    // A CancellationException skips analytics, logging and the toast, yet it is still forwarded
    // below if the host is present.
    if (!(e instanceof CancellationException)) {
      Analytics.getInstance().trackEvent("verification","failedVerification", screenName);
      Logger.logWarningAndTrack("Failed to send a confirmation email", e);
      if (host.isPresent())
        ToastBuilder.showShortMessageRes(R.string.err_email_confirm);
    }
    if (host.isPresent())
      callback.onFailure(e);
  }

  @Override
  public final void onCancel() {
    // Only CancelUtil is told. The inner callback's onCancel() is not called here.
    CancelUtil.cancel(this);
  }
}
