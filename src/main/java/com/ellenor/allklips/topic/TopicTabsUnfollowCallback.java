/*
 * Completes an unfollow request from the topic tabs screen by hiding the progress view; on failure
 * it first shows an error toast and tracks the exception.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class TopicTabsUnfollowCallback implements ListCallback {
    final TopicTabsActivity activity;

    TopicTabsUnfollowCallback(TopicTabsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        // Unlike the follow callback, success never checks the auto-finish count, so unfollowing
        // cannot close the screen.
        activity.setLoading(false);
    }

    @Override
    public final void onFailure(Object exception) {
        Exception e = (Exception) exception;
        ToastBuilder.showShortMessageRes(R.string.err_unfollow);
        Logger.trackException(e);

        activity.setLoading(false);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
