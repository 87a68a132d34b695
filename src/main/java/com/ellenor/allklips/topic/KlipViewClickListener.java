/*
 * Toast button handler that opens the detail screen for the event's klip, using the activity
 * captured when the toast was built.
 */
package com.ellenor.allklips.topic;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;

import com.ellenor.allklips.common.holder.KlipKind;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.klip.KlipDetailActivity;

final class KlipViewClickListener implements ToastBuilder.ToastButtonListener {
    private final Activity activity;
    private final KlipKind event;

    KlipViewClickListener(Activity activity, KlipKind event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public final void onClick(View v, Parcelable token) {
        // The clicked view and the token are ignored; only the klip id from the event decides what
        // opens.
        ActivityNavigator.startActivity(activity, KlipDetailActivity.createIntentWithId(activity, event.klip.id));
    }
}
