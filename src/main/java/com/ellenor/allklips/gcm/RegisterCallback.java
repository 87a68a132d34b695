/*
 * Handles the server's answer to sending GcmRegistrar.regId: success saves the id as it is when
 * the answer arrives, with the user and app version, to preferences; failure logs and tracks the
 * error; cancellation goes to CancelUtil.
 */
package com.ellenor.allklips.gcm;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;

final class RegisterCallback implements ListCallback {
    @Override
    public final void onSuccess(Object result) {
        GcmRegistrar.saveRegistration(GcmRegistrar.regId);
    }

    @Override
    public final void onFailure(Object error) {
        Exception tr = (Exception) error;
        Logger.logDebugAndTrack("[GCM] failed to register GCM registration id ("
                + GcmRegistrar.regId + ")", tr);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
