/*
 * Forwards the result of a topic list load to WelcomeFragment. On success the topics go to
 * showTopics. On failure the error is logged and tracked, and a list_error toast appears.
 * Cancelling is handed to CancelUtil. Both UI paths first check isAdded, so a reply that arrives
 * after the fragment has left its activity changes nothing on screen.
 */
package com.ellenor.allklips.welcome;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

import java.util.List;

/**
 * Hands the recommended topics to WelcomeFragment's guide while it is still added.
 */
final class WelcomeTopicsCallback implements ListCallback<List<Topic>> {

    final WelcomeFragment fragment;

    WelcomeTopicsCallback(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(List<Topic> topics) {
        if (fragment.isAdded()) {
            fragment.showTopics(topics);
        }
    }

    @Override
    public final void onFailure(Exception e) {
        // Logging runs before the isAdded check, so a late failure is still tracked.
        Logger.logErrorAndTrack("Failed to load topics", e);
        if (fragment.isAdded()) {
            ToastBuilder.showShortMessageRes(R.string.list_error);
        }
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
