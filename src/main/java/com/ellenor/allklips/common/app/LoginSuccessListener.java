/*
 * Token listener that hides the wait dialog and reruns the login check, unless the gate activity
 * is already finishing. The success data is ignored.
 */
package com.ellenor.allklips.common.app;

import com.ellenor.allklips.common.data.Receiver;

final class LoginSuccessListener implements Receiver {
    private final LoginGateActivity activity;

    LoginSuccessListener(LoginGateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object data) {
        if (!activity.isFinishing()) {
            activity.hideProgress();
            activity.checkLogin();
        }
    }
}
