/*
 * Handles the result of saving a birthdate from EditProfileFragment. Success needs no work, while
 * failure copies the editedUser birthdate into user and reports the error.
 */
package com.ellenor.allklips.profile;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;

final class BirthdateUpdateCallback implements ListCallback {
    final EditProfileFragment fragment;

    BirthdateUpdateCallback(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object result) { }

    @Override
    public final void onFailure(Object error) {
        Exception ex = (Exception) error;
        // Only an attached fragment is touched, but the error is reported either way.
        if (fragment.isAdded()) {
            fragment.user.birthdate = fragment.editedUser.birthdate;
            EditProfileFragment.refreshBirthdate(fragment);
        }

        EditProfileFragment.showUpdateError(ex);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
