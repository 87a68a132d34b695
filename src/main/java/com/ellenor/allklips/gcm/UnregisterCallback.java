/*
 * Result handler for the server request that removes a registration id during
 * GcmRegistrar.unregister. It keeps its own copy of the id for the failure log, since regId is
 * already null by then; success needs no work and cancellation goes to CancelUtil.
 */
package com.ellenor.allklips.gcm;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;

final class UnregisterCallback implements ListCallback {
    final String registrationId;

    UnregisterCallback(String registrationId) {
        this.registrationId = registrationId;
    }

    @Override
    public final void onSuccess(Object result) {
        // Local data already cleared
    }

    @Override
    public final void onFailure(Object error) {
        Exception tr = (Exception) error;
        Logger.logDebugAndTrack(
                "[GCM] failed to unregister GCM registration id ("
                        + registrationId + ")", tr);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
