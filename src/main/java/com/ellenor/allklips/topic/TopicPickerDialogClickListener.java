/*
 * Dialog click listener that forwards the chosen index to TopicPickerActivity.onCategorySelected,
 * along with the picker activity, its selected topics and the list captured at creation; instances
 * come only from create.
 */
package com.ellenor.allklips.topic;

import android.content.DialogInterface;

import java.util.List;

final class TopicPickerDialogClickListener implements DialogInterface.OnClickListener {
    private final TopicPickerActivity activity;
    private final SelectedTopics topics;
    private final List list;

    private TopicPickerDialogClickListener(TopicPickerActivity activity, SelectedTopics topics, List list) {
        this.activity = activity;
        this.topics = topics;
        this.list = list;
    }

    public static DialogInterface.OnClickListener create(TopicPickerActivity activity, SelectedTopics topics, List list) {
        return new TopicPickerDialogClickListener(activity, topics, list);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the position the dialog reports for the tapped entry.
        TopicPickerActivity.onCategorySelected(activity, topics, list, which);
    }
}
