/*
 * Handles the result of saving a profile photo from EditProfileFragment. Success is only logged,
 * while failure copies the editedUser photos into user and shows the photo-specific error.
 */
package com.ellenor.allklips.profile;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;

final class PhotoUpdateCallback implements ListCallback {
    final EditProfileFragment fragment;

    PhotoUpdateCallback(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object result) {
        Logger.logDebug("Profile photo is updated successfully");
    }

    @Override
    public final void onFailure(Object error) {
        Exception ex = (Exception) error;
        // The avatar is redrawn only while the fragment is attached, and showPhotoUpdateError runs
        // in any case.
        if (fragment.isAdded()) {
            fragment.user.photos = fragment.editedUser.photos;
            EditProfileFragment.refreshAvatar(fragment);
        }

        EditProfileFragment.showPhotoUpdateError(ex);
    }

    @Override
    public final void onCancel() {
        CancelUtil.cancel(this);
    }
}
