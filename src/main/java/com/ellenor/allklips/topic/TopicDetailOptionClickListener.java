/*
 * Click listener that passes the click and the clicked view to the static
 * TopicDetailBasicFragment.onOptionClick for the fragment it was built with. Instances are made
 * only through create.
 */
package com.ellenor.allklips.topic;

import android.view.View;

final class TopicDetailOptionClickListener implements View.OnClickListener {
    private final TopicDetailBasicFragment fragment;

    private TopicDetailOptionClickListener(TopicDetailBasicFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(TopicDetailBasicFragment fragment) {
        return new TopicDetailOptionClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        TopicDetailBasicFragment.onOptionClick(fragment, view);
    }
}
