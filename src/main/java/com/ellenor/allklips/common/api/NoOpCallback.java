/*
 * Listener that drops both success and failure; ReportApi.sendReport passes it through
 * createBooleanCallback, so a debug report's result is never acted on. A cancel still goes to
 * CancelUtil.
 */
package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;

final class NoOpCallback implements ListCallback<Boolean> {
    final ReportApi owner;

    NoOpCallback(final ReportApi owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(final Boolean empty) {
        // Do nothing
    }

    @Override
    public final void onFailure(final Exception e) {
        // Do nothing
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
