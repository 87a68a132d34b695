/*
 * Completes a follow request started from the topic tabs screen by hiding the progress view. On
 * success it closes the screen once enough topics are followed; on failure it shows an error toast
 * and tracks the exception.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class TopicTabsFollowCallback implements ListCallback {
    final TopicTabsActivity activity;

    TopicTabsFollowCallback(TopicTabsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        // Hide the progress
        activity.setLoading(false);

        // With autoFinishCount 3, the activity finishes on the first success where subscriptions
        // holds 3 or more entries; -1 or 0 never finishes it.
        if (activity.autoFinishCount > 0 && AuthManager.getInstance().subscriptions.size() >= activity.autoFinishCount) {
            activity.finish();
        }
    }

    @Override
    public final void onFailure(Object exception) {
        Exception e = (Exception) exception;
        ToastBuilder.showShortMessageRes(R.string.err_follow);
        Logger.trackException(e);

        activity.setLoading(false);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
