/*
 * List callback that ignores success data, logs a failure through Logger.trackException, and
 * passes itself to CancelUtil.cancel when cancelled.
 */
package com.ellenor.allklips.common.app;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;

final class FeedbackCallback implements ListCallback {
    final FeedbackActivity activity;

    FeedbackCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object data) {
    }

    @Override
    public final void onFailure(Object exceptionArg) {
        // The failure argument must be an Exception, or the cast throws.
        Logger.trackException((Exception) exceptionArg);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
