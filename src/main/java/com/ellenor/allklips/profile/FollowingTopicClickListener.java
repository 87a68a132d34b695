/*
 * Click listener that sends any click on its view to the FollowingTopicListFragment's
 * openMoreTopics. Instances come only from create, which hides the concrete type behind
 * View.OnClickListener.
 */
package com.ellenor.allklips.profile;

import android.view.View;

final class FollowingTopicClickListener implements View.OnClickListener {
    private final FollowingTopicListFragment fragment;

    private FollowingTopicClickListener(FollowingTopicListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FollowingTopicListFragment fragment) {
        return new FollowingTopicClickListener(fragment);
    }

    @Override
    public final void onClick(View v) {
        fragment.openMoreTopics();
    }
}
