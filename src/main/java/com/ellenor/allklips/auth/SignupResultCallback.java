/*
 * Relays a sign-up result to the sign-up fragment. The LoginInfo goes to onAuthSuccess, and any
 * failure goes to onAuthFailed with no logging or toast; cancellation is left to CancelUtil.
 */
package com.ellenor.allklips.auth;

import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;

final class SignupResultCallback implements ListCallback {
    final SignupFragment fragment;

    SignupResultCallback(SignupFragment fragment) {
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
