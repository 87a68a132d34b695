/*
 * Handles the reply to a password-reset email request. It keeps the email the request used so the
 * success toast can name it, then closes the preference's dialog through dismissDialog. On failure
 * it logs the error and shows a short toast, and the dialog stays open.
 */
package com.ellenor.allklips.settings;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class ResetEmailCallback implements ListCallback
{
    final ChangePasswordPreference preference;
    final String email;

    ResetEmailCallback(ChangePasswordPreference preference, String email)
    {
        this.preference = preference;
        this.email = email;
    }

    @Override
    public final void onSuccess(Object data)
    {
        // The address comes from the request time, not from AuthManager now, so it matches what
        // was sent.
        ToastBuilder.showMessage(DimensionUtil.getString(R.string.forgot_password_email_reminder, email));
        ChangePasswordPreference.dismissDialog(preference);
    }

    @Override
    public final void onFailure(Object err)
    {
        // The error is logged at error level and must be an Exception for the cast.
        Logger.logErrorAndTrack("Failed to send email", (Exception) err);
        ToastBuilder.showShortMessageRes(R.string.forgot_password_email_failed);
    }

    @Override
    public final void onCancel()
    {
        CancelUtil.cancel(this);
    }
}
