/*
 * Handles the reply to a password change from ChangePasswordPreference. Success toasts, closes the
 * dialog and reports it as a positive click. Failure logs and toasts and leaves the dialog open
 * for another try. Cancellation is passed to CancelUtil.
 */
package com.ellenor.allklips.settings;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class PasswordChangeCallback implements ListCallback
{
    final ChangePasswordPreference preference;

    PasswordChangeCallback(ChangePasswordPreference preference)
    {
        this.preference = preference;
    }

    @SuppressWarnings("deprecation")
	@Override
	public final void onSuccess(Object data) {
		ToastBuilder.showMessageRes(R.string.msg_success_change_password);
		final ChangePasswordPreference pref = this.preference;
		// Same steps as ChangePasswordPreference.dismissDialog; if the dialog is already gone,
		// only the toast appears.
		final Dialog dialog = pref.getDialog();
		if(dialog != null) {
            dialog.dismiss();
            pref.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}
	}

	@Override
	public final void onFailure(Object err) {
		// The error object must be an Exception, or the cast throws.
		Logger.logDebugAndTrack("Failed to change password", (Exception)err);
		ToastBuilder.showShortMessageRes(R.string.err_change_password);
	}

    @Override
    public final void onCancel()
    {
        CancelUtil.cancel(this);
    }
}
