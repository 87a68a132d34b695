/*
 * Handles the result of a sign-up request. Success hands the LoginInfo to the fragment. Failure
 * logs the error, picks a toast message and always ends with onAuthFailed. A 400 response whose
 * detail carries an error code is mapped by AuthApi to a specific message; anything else falls
 * back to the generic sign-up error.
 */
package com.ellenor.allklips.auth;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.ApiErrors;
import com.ellenor.allklips.common.api.AuthApi;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.ResultError;
import com.ellenor.allklips.common.data.ResultResponse;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class SignupCallback implements ListCallback {
    final SignupFragment fragment;

    SignupCallback(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object data) {
        LoginInfo info = (LoginInfo) data;
        fragment.onAuthSuccess(info);
    }

    @Override
    public final void onFailure(Object error) {
        Exception ex = (Exception) error;
        Logger.logErrorAndTrack("Failed to signup", ex);

        boolean handled = false;
        ResultResponse response = ApiErrors.getErrorBody(ex);
        // For example, a 500 response, or a 400 with no detail, skips this block and shows
        // err_signup.
        if (response != null && response.status == 400 && response.detail != null) {
            int errorRes = AuthApi.getErrorMessageRes(((ResultError) response.detail).errorCode);
            // A resource id of 0 means the code has no known message, so handled stays false and
            // the generic text is used.
            if (errorRes != 0) {
                ToastBuilder.showShortMessageRes(errorRes);
                handled = true;
            }
        }
        if (!handled) {
            ToastBuilder.showShortMessageRes(R.string.err_signup);
        }

        fragment.onAuthFailed();
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
