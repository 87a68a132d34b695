/*
 * Click listener that calls the static TopicDetailBasicFragment.onShareClick for the fragment it
 * was built with. It ignores the clicked view, and instances come only through create.
 */
package com.ellenor.allklips.topic;

import android.view.View;

final class TopicDetailShareClickListener implements View.OnClickListener {
    private final TopicDetailBasicFragment fragment;

    private TopicDetailShareClickListener(TopicDetailBasicFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(TopicDetailBasicFragment fragment) {
        return new TopicDetailShareClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        TopicDetailBasicFragment.onShareClick(fragment);
    }
}
