/*
 * Click listener that toggles the expanded state of the CollapsibleTopicPickerDisplayFragment it
 * was built for, using that class's static toggleExpanded. Instances come only from create,
 * because the constructor is private.
 */
package com.ellenor.allklips.topic;

import android.view.View;

final class CollapsibleTopicPickerClickListener implements View.OnClickListener {
    private final CollapsibleTopicPickerDisplayFragment fragment;

    private CollapsibleTopicPickerClickListener(CollapsibleTopicPickerDisplayFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CollapsibleTopicPickerDisplayFragment fragment) {
        return new CollapsibleTopicPickerClickListener(fragment);
    }

    @Override
    public final void onClick(View v) {
        CollapsibleTopicPickerDisplayFragment.toggleExpanded(fragment);
    }
}
