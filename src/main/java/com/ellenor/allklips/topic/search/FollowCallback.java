/*
 * Receives the outcome of one subscribe or unsubscribe request started by FollowCheckListener,
 * then brings the toggle back in line with the subscription state AuthManager reports, whether the
 * request succeeded or failed.
 */
package com.ellenor.allklips.topic.search;

import android.widget.CompoundButton;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.ToastBuilder;

final class FollowCallback implements ListCallback {
    final FollowAdapter adapter;
    /**
     * The state the user asked for (true means subscribe, false means unsubscribe), used to pick
     * the error message on failure.
     */
    final boolean following;
    final String topicId;
    final CompoundButton button;

    @Override
    public final void onSuccess(Object aVoid) {
        refreshButton();
    }

    @Override
    public final void onFailure(Object err) {
        ToastBuilder.showShortMessageRes(following ? R.string.err_follow : R.string.err_unfollow);
        Logger.trackException((Exception) err);

        // Rebinding from AuthManager after a failure flips the toggle back to the actual
        // subscription state.
        refreshButton();
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }

    // Only touches the button if it still shows the same topic
    private void refreshButton() {
        // Rows are recycled, so by the time the response arrives the button may show another
        // topic; its tag then differs from topicId and the button is left untouched.
        if (ObjectUtils.equalsNullSafe(topicId, button.getTag())) {
            button.setEnabled(true);
            adapter.bindFollowButton(
                    button,
                    AuthManager.getInstance().isSubscribed(topicId),
                    adapter.listener);
        }
    }

    FollowCallback(FollowAdapter adapter, boolean following, String topicId, CompoundButton button) {
        this.adapter = adapter;
        this.following = following;
        this.topicId = topicId;
        this.button = button;
    }
}
