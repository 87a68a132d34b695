/*
 * Turns a sign-in result into feedback for the sign-in fragment. A LoginInfo with a user produces
 * a welcome toast followed by onAuthSuccess. An error is logged, tracked and toasted, then
 * reported through onAuthFailed.
 */
package com.ellenor.allklips.auth;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class SigninCallback implements ListCallback {
    final SigninFragment fragment;

    SigninCallback(SigninFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object data) {
        LoginInfo info = (LoginInfo) data;
        // A result whose user is null triggers neither a toast nor onAuthSuccess, so in that case
        // the fragment hears nothing back.
        if (info.user != null) {
            // msg_welcome is a format string that takes the user's display name.
            // Read through the application, as the fragment may have left its activity by now.
            ToastBuilder.showMessage(String.format(AllKlipsApp.getInstance().getString(R.string.msg_welcome),
                    info.user.displayName));
            fragment.onAuthSuccess(info);
        }
    }

    @Override
    public final void onFailure(Object error) {
        Logger.logErrorAndTrack("Failed to sign in", (Exception) error);
        // The short error toast comes before onAuthFailed, with the same generic message whatever
        // the cause.
        ToastBuilder.showShortMessageRes(R.string.err_signin);
        this.fragment.onAuthFailed();
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
