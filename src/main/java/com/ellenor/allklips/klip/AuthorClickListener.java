/*
 * Click handler that keeps its KlipDetailActivity and forwards to the static openAuthor.
 */
package com.ellenor.allklips.klip;

import android.view.View;

/**
 * Opens the profile of the klip's author from the author's avatar and name. Clicks are ignored
 * while the activity is finishing.
 */
final class AuthorClickListener implements View.OnClickListener {
    /**
     * Held strongly, so the activity stays reachable as long as a view holds this listener.
     */
    private final KlipDetailActivity activity;

    AuthorClickListener(KlipDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.isFinishing()) {
            KlipDetailActivity.openAuthor(activity);
        }
    }
}
