/*
 * Each click first checks the activity's finishing state and, only while the activity is still
 * active, calls the static openTopicOfKlip with it.
 */
package com.ellenor.allklips.klip;

import android.view.View;

/**
 * Opens the topic of a klip that has no author; the topic's avatar and name carry this listener.
 * Clicks are ignored while the activity is finishing.
 */
final class TopicClickListener implements View.OnClickListener {
    private final KlipDetailActivity activity;

    TopicClickListener(KlipDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Checking isFinishing keeps a new screen from being started by an activity that is
        // already closing.
        if (!activity.isFinishing()) {
            KlipDetailActivity.openTopicOfKlip(activity);
        }
    }
}
