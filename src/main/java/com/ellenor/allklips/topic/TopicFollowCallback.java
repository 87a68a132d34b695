/*
 * Receives the result of a follow request for a TopicDetailFragment. Success marks the fragment as
 * following. Failure shows a short error toast and reports the exception. Both then call
 * onFollowFinished, but only while the fragment is still added.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class TopicFollowCallback implements ListCallback {
    final TopicDetailFragment fragment;

    TopicFollowCallback(TopicDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object data) {
        if (fragment.isAdded()) {
            fragment.setFollowing(true);
            TopicDetailFragment.onFollowFinished(fragment);
        }
    }

    @Override
    public final void onFailure(Object error) {
        // The cast happens before the added check, so an error that is not an Exception throws
        // here whether or not the fragment is attached.
        Exception e = (Exception)error;
        if (fragment.isAdded()) {
            ToastBuilder.showShortMessageRes(R.string.err_follow);
            Logger.trackException(e);
            TopicDetailFragment.onFollowFinished(fragment);
        }
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
