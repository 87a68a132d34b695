/*
 * Reacts to a user flipping a follow toggle by sending a subscribe or unsubscribe request for the
 * topic id stored in the button's tag. It passes a FollowCallback that restores the button once
 * the request ends.
 */
package com.ellenor.allklips.topic.search;

import android.widget.CompoundButton;

import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.ObjectUtils;
import com.ellenor.allklips.common.util.StringUtils;

final class FollowCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final FollowAdapter adapter;

    public static CompoundButton.OnCheckedChangeListener create(FollowAdapter adapter) {
        return new FollowCheckListener(adapter);
    }

    @Override
    public final void onCheckedChanged(CompoundButton btnFollow, boolean isChecked) {
        adapter.updateDescription(btnFollow, isChecked);

        String topId = ObjectUtils.toStringOrNull(btnFollow.getTag());
        // Without a tag there is no topic to act on, so only the description changes.
        if (!StringUtils.isEmpty(topId)) {
            // Stays disabled until FollowCallback re-enables it, so the user cannot start further
            // requests from the same row meanwhile.
            btnFollow.setEnabled(false);
            FollowCallback callback = new FollowCallback(
                    adapter,
                    isChecked,
                    topId,
                    btnFollow);
            if (isChecked) {
                AuthManager.getInstance().subscribe(topId, callback);
            } else {
                AuthManager.getInstance().unsubscribe(topId, callback);
            }
        }
    }

    private FollowCheckListener(FollowAdapter adapter) {
        this.adapter = adapter;
    }
}
