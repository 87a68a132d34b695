/*
 * Reacts to the answer of an email verification request started from a ButtonPreference in
 * EditProfileFragment. A sent email leads to an analytics event and a reminder toast naming
 * fragment.user.email. An already verified address is tracked, marks both the preference and the
 * user as verified, and shows a green toast. A failure is logged, tracked and shown as a short
 * error toast.
 */
package com.ellenor.allklips.profile;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.manager.VerificationResult;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.widget.ButtonPreference;
import com.github.johnpersano.supertoasts.util.Style;

final class EmailVerificationCallback implements ListCallback {
    final EditProfileFragment fragment;
    final ButtonPreference preference;

    EmailVerificationCallback(EditProfileFragment fragment, ButtonPreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final void onSuccess(Object result) {
        VerificationResult status = (VerificationResult) result;
        switch (status) {
            case EMAIL_SENT:
                Analytics.getInstance().trackEvent("verification", "emailSent", "@editProfile");
                ToastBuilder.showMessage(DimensionUtil
                        .getString(R.string.email_confirm_reminder, fragment.user.email));
                break;
            case ALREADY_VERIFIED:
                Analytics.getInstance().trackEvent("verification", "verified", "@editProfile");
                // The preference keeps only the plain email title and is disabled, and clearing
                // user.unverified keeps the model in step with it.
                preference.setTitle(R.string.email);
                preference.enabled = false;
                fragment.user.unverified = false;
                ToastBuilder.showStyledMessage(Style.GREEN, R.string.email_confirm_verified);
                break;
            // Any other status is only logged, and nothing on screen changes.
            default:
                Logger.logDebug("verification status: " + status + "??? WTH?!");
                break;
        }
    }

    @Override
    public final void onFailure(Object error) {
        // The cause goes to the log and tracking, while the toast carries a fixed message only.
        Logger.logDebugAndTrack("Failed to send a confirmation email", (Exception) error);
        ToastBuilder.showShortMessageRes(R.string.err_email_confirm);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
