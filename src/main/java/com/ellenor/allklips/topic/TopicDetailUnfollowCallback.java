/*
 * Handles the result of an unfollow request started from a topic detail fragment. Success and
 * failure both clear the loading state and redraw the follow button. Failure also shows an error
 * toast and tracks the exception.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class TopicDetailUnfollowCallback implements ListCallback {
    final TopicDetailFragment fragment;

    TopicDetailUnfollowCallback(TopicDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object result) {
        // Everything is skipped once the fragment is detached, including the error toast on
        // failure.
        if (fragment.isAdded()) {
            fragment.setLoading(false);
            fragment.updateFollowButton();
        }
    }

    @Override
    public final void onFailure(Object exception) {
        Exception e = (Exception) exception;
        if (fragment.isAdded()) {
            ToastBuilder.showShortMessageRes(R.string.err_unfollow);
            Logger.trackException(e);
            fragment.setLoading(false);
            fragment.updateFollowButton();
        }
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
