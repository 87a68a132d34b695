/*
 * Handles the server's reply to a Facebook login. Success goes to the handler's current callback;
 * a failure is logged and, by the server's error code, shows a specific message, asks for an
 * email, or shows a generic Facebook error, and in all but the email case logs out of Facebook and
 * fails the login.
 */
package com.ellenor.allklips.auth;

import com.facebook.login.LoginManager;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.ApiErrors;
import com.ellenor.allklips.common.api.AuthApi;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.ResultResponse;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class FacebookSignupCallback implements ListCallback<LoginInfo> {

    final FacebookLoginHandler owner;

    FacebookSignupCallback(FacebookLoginHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(LoginInfo data) {
        ListCallback<LoginInfo> callback = owner.callback;
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    @Override
    public final void onFailure(Exception e) {
        Logger.logErrorAndTrack("Failed to signup with fb", e);

        // notifyError controls the generic toast and cleanup controls logout plus failure
        // reporting; both start true so any unrecognised error gets both.
        boolean notifyError = true;
        boolean cleanup = true;
        ResultResponse errorBody = ApiErrors.getErrorBody(e);
        // Only a 400 response with a parsed error body is inspected; anything else takes the
        // default path.
        if (errorBody != null && errorBody.status == 400) {
            int errorCode = errorBody.getErrorCode();
            switch (errorCode) {
                case 40011: {
                    int messageRes = AuthApi.getErrorMessageRes(errorCode);
                    // A zero resource means no specific message, so the generic toast still shows.
                    if (messageRes != 0) {
                        ToastBuilder.showShortMessageRes(messageRes);
                        notifyError = false;
                    }
                    break;
                }
                case 40012:
                    // Launches the email screen under request code 3001, which
                    // FacebookLoginHandler.handleResult expects, and skips cleanup so the Facebook
                    // token survives for that step; if the activity is finishing the error takes
                    // the generic path instead.
                    if (!owner.activity.isFinishing()) {
                        ActivityNavigator.startForResult(owner.activity, EmailInputActivity.createIntent(
                            owner.activity, owner.userName), 3001);
                        notifyError = false;
                        cleanup = false;
                    }
                    break;
                default:
                    break;
            }
        }

        if (notifyError) {
            ToastBuilder.showShortMessageRes(R.string.err_connect_facebook);
        }

        if (cleanup) {
            LoginManager.getInstance().logOut();
            owner.onLoginFailed(e);
        }
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
