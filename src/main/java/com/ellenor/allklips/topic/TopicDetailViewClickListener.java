package com.ellenor.allklips.topic;

import android.view.View;

/**
 * Forwards a tap, with the tapped view, to the fragment's static handler.
 */
final class TopicDetailViewClickListener implements View.OnClickListener {
    private final TopicDetailBasicFragment fragment;

    private TopicDetailViewClickListener(TopicDetailBasicFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Factory, so callers never depend on the concrete listener type.
     */
    public static View.OnClickListener create(TopicDetailBasicFragment fragment) {
        return new TopicDetailViewClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        TopicDetailBasicFragment.onViewClick(fragment, view);
    }
}
