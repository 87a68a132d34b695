/*
 * Click listener that calls the static TopicDetailBasicFragment.onRefreshClick for the fragment it
 * was built with. It ignores the clicked view, and instances come only from create.
 */
package com.ellenor.allklips.topic;

import android.view.View;

final class TopicDetailRefreshClickListener implements View.OnClickListener {
    private final TopicDetailBasicFragment fragment;

    private TopicDetailRefreshClickListener(TopicDetailBasicFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(TopicDetailBasicFragment fragment) {
        return new TopicDetailRefreshClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        TopicDetailBasicFragment.onRefreshClick(fragment);
    }
}
