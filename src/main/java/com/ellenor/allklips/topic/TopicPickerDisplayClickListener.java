package com.ellenor.allklips.topic;

import android.view.View;

/**
 * Passes on the clicked view itself, and the fragment chooses the picker type from it.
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
        fragment.selectPickerFragmentType(v);
    }
}
