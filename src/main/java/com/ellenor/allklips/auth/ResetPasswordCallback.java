/*
 * Reports the outcome of a password-reset email request back to the reset dialog. On success it
 * shows a reminder naming the target address; on failure it logs and tracks the error and shows a
 * short failure message. Either way the dialog is dismissed, and cancellation is passed to
 * CancelUtil.
 */
package com.ellenor.allklips.auth;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class ResetPasswordCallback implements ListCallback {
    final ResetPasswordDialogFragment fragment;
    final String email;

    ResetPasswordCallback(ResetPasswordDialogFragment fragment, String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public final void onSuccess(Object data) {
        // UI work happens only while the fragment is still attached, so a result that arrives
        // after the dialog is gone shows nothing.
        if (fragment.isAdded()) {
            ToastBuilder.showMessage(DimensionUtil.getString(
                    R.string.forgot_password_email_reminder, this.email));
            this.fragment.dismiss();
        }
    }

    @Override
    public final void onFailure(Object error) {
        Logger.logErrorAndTrack("Failed to send email", (Exception) error);
        if (this.fragment.isAdded()) {
            ToastBuilder.showShortMessageRes(R.string.forgot_password_email_failed);
            this.fragment.dismiss();
        }
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
