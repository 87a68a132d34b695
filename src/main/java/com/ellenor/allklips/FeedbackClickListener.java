/*
 * Click listener that opens the feedback screen from the main activity. The static factory hands
 * callers only a plain View.OnClickListener, and each click builds a fresh intent from the
 * application context and starts it through the shared navigator.
 */
package com.ellenor.allklips;

import android.view.View;

import com.ellenor.allklips.common.app.FeedbackActivity;
import com.ellenor.allklips.common.util.ActivityNavigator;

final class FeedbackClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private FeedbackClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new FeedbackClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        ActivityNavigator.startActivity(activity, FeedbackActivity.createIntent(activity.getApplication()));
    }
}
