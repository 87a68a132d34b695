package com.ellenor.allklips.topic;

import android.view.View;

import com.ellenor.allklips.common.app.ItemListDelegatorFragment;

/**
 * Forwards every clicked item unfiltered, so onItemSelected receives whatever item the list reports.
 */
final class TopicPickerItemClickListener implements ItemListDelegatorFragment.ItemClickListener {
    private final TopicPickerActivity activity;

    TopicPickerItemClickListener(TopicPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(Object item, View view, int position, long id) {
        TopicPickerActivity.onItemSelected(activity, item);
    }
}
