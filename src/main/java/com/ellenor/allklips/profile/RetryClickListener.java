/*
 * Toast button listener that retries a failed profile load by calling loadUser, with the same user
 * id, on the fragment held by the UserLoadCallback that built the toast. The token is ignored.
 */
package com.ellenor.allklips.profile;

import android.os.Parcelable;
import android.view.View;

import com.ellenor.allklips.common.util.ToastBuilder;

final class RetryClickListener implements ToastBuilder.ToastButtonListener {
    private final UserLoadCallback callback;
    private final String userId;

    RetryClickListener(UserLoadCallback callback, String userId) {
        this.callback = callback;
        this.userId = userId;
    }

    @Override
    public final void onClick(View v, Parcelable token) {
        callback.fragment.loadUser(userId);
    }
}
