/*
 * Turns a tap into a call to TopicDetailBasicFragment.onLinkClick. Each listener holds one
 * fragment, is built only through create, and passes that fragment and the tapped view to the
 * static handler.
 */
package com.ellenor.allklips.topic;

import android.view.View;

/**
 * Forwards a tap, with the tapped view, to the fragment's static handler.
 */
final class TopicDetailLinkClickListener implements View.OnClickListener {
    private final TopicDetailBasicFragment fragment;

    private TopicDetailLinkClickListener(TopicDetailBasicFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Factory, so callers never depend on the concrete listener type.
     */
    public static View.OnClickListener create(TopicDetailBasicFragment fragment) {
        return new TopicDetailLinkClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        // The handler is static, so the fragment is passed in as an argument.
        TopicDetailBasicFragment.onLinkClick(fragment, view);
    }
}
