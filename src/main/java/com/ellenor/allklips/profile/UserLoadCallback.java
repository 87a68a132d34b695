/*
 * Receives the result of fetching a user for UserProfileFragment. On success the fragment stores
 * the user and binds its header. On failure a red toast offers a retry button whose
 * RetryClickListener reloads the same user id. Both paths skip a fragment that is no longer added.
 */
package com.ellenor.allklips.profile;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.ToastBuilder;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;

final class UserLoadCallback implements ListCallback {
    final UserProfileFragment fragment;
    final String userId;

    UserLoadCallback(UserProfileFragment fragment, String userId) {
        this.fragment = fragment;
        this.userId = userId;
    }

    @Override
    public final void onSuccess(Object result) {
        User user = (User) result;
        if (fragment.isAdded()) {
            fragment.user = user;
            fragment.bindProfile();
        }
    }

    @Override
    public final void onFailure(Object error) {
        if (fragment.isAdded()) {
            // The toast is built from the fragment's activity, which is why it is shown only while
            // the fragment is added.
            ToastBuilder toast = ToastBuilder.create(fragment.getActivity());
            toast.style = Style.RED;
            toast
                    .setTitle(R.string.err_load_data)
                    .setButton(SuperToast.Icon.Dark.REFRESH, R.string.retry,
                            new RetryClickListener(this, userId))
                    .show();
        }
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
