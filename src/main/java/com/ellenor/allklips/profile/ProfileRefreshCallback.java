/*
 * Callback given a ProfileFragment. When the shared IntHolder count is 1 or 2, it replaces the
 * fragment's user with AuthManager's current user and rebuilds its tabs.
 */
package com.ellenor.allklips.profile;

import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.holder.IntHolder;
import com.ellenor.allklips.common.util.WeakHolder;

final class ProfileRefreshCallback implements WeakHolder.ValueCallback {
    private final IntHolder state;

    ProfileRefreshCallback(IntHolder state) {
        this.state = state;
    }

    @Override
    public final void accept(Object value) {
        ProfileFragment fragment = (ProfileFragment) value;
        // Any other count, including 0, leaves the fragment untouched.
        if (state.count == 1 || state.count == 2) {
            fragment.user = AuthManager.getInstance().user;
            fragment.updateTabs();
        }
    }
}
