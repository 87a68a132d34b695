package com.ellenor.allklips.topic;

import android.view.View;

/**
 * Passes the clicked delete button itself, and the fragment removes the topic stored on it.
 */
final class TopicPickerDisplayClickListener implements View.OnClickListener {
    private final TopicPickerDisplayFragment fragment;

    private TopicPickerDisplayClickListener(TopicPickerDisplayFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(TopicPickerDisplayFragment fragment) {
        return new TopicPickerDisplayClickListener(fragment);
    }

    @Override
    public final void onClick(View v) {
        TopicPickerDisplayFragment.onDeleteClicked(fragment, v);
    }
}
