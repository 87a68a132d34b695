/*
 * Stateless shared callback, used for IntHolder session events, that refreshes the drawer's
 * profile header on the NavMenuController it receives.
 */
package com.ellenor.allklips;

import com.ellenor.allklips.common.util.WeakHolder;

final class UserUpdateHandler implements WeakHolder.ValueCallback<NavMenuController> {
    private UserUpdateHandler() {
    }

    private static final UserUpdateHandler instance = new UserUpdateHandler();

    public static WeakHolder.ValueCallback<NavMenuController> getInstance() {
        return instance;
    }

    @Override
    public final void accept(NavMenuController holder) {
        holder.updateProfileHeader();
    }
}
