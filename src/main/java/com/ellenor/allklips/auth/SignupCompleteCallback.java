/*
 * Relays a sign-up completion result to the sign-up fragment. The LoginInfo goes to onAuthSuccess,
 * and any failure goes to onAuthFailed with no logging or message; cancellation is handled by
 * CancelUtil.
 */
package com.ellenor.allklips.auth;

import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;

final class SignupCompleteCallback implements ListCallback {
    final SignupFragment fragment;

    SignupCompleteCallback(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object data) {
        LoginInfo info = (LoginInfo) data;
        fragment.onAuthSuccess(info);
    }

    @Override
    public final void onFailure(Object error) {
        this.fragment.onAuthFailed();
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
