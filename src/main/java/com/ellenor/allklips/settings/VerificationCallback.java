package com.ellenor.allklips.settings;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.api.manager.VerificationResult;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.github.johnpersano.supertoasts.util.Style;

/**
 * Handles the user fetch started from the confirm-email item and reports the verification state.
 */
final class VerificationCallback implements ListCallback
{
    final SettingsFragment fragment;

    VerificationCallback(SettingsFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onSuccess(Object data)
    {
        // data is expected to be a VerificationResult. A null value would throw when switched on.
        final VerificationResult status = (VerificationResult) data;
        switch(status) {
        case EMAIL_SENT: // Sent a confirm email
            Analytics.getInstance()
                .trackEvent("verification", "emailSent", "@settings");
            ToastBuilder.showMessage(DimensionUtil.getString(
                    R.string.email_confirm_reminder, fragment.user.email));
            break;
        case ALREADY_VERIFIED: // Already verified
            Analytics.getInstance()
                .trackEvent("verification", "verified", "@settings");
            // Rebinding lets bindUser remove the confirm item now that the user reports as
            // verified. The user object is the one already bound, only changed, so the bound one
            // is dropped first, or bindUser would take it as unchanged.
            fragment.user = null;
            fragment.bindUser(AuthManager.getInstance().user);
            ToastBuilder.showStyledMessage(Style.GREEN, R.string.email_confirm_verified);
            break;
        // Any other status is only logged and shows no message to the user.
        default: // Unexpected status
            Logger.logDebug("verification status: " + status + "??? WTH?!");
            break;
        }
    }

    @Override
    public final void onFailure(Object err)
    {
        Logger.logDebugAndTrack("Failed to send a confirmation email", (Exception) err);
        ToastBuilder.showShortMessageRes(R.string.err_email_confirm);
    }

    @Override
    public final void onCancel()
    {
        CancelUtil.cancel(this);
    }
}
