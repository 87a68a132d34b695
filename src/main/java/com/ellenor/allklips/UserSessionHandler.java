/*
 * Stateless shared callback, used for logout events, that refreshes the drawer's profile header on
 * the NavMenuController it receives.
 */
package com.ellenor.allklips;

import com.ellenor.allklips.common.util.WeakHolder;

final class UserSessionHandler implements WeakHolder.ValueCallback<NavMenuController> {
    private UserSessionHandler() {
    }

    private static final UserSessionHandler instance = new UserSessionHandler();

    public static WeakHolder.ValueCallback<NavMenuController> getInstance() {
        return instance;
    }

    @Override
    public final void accept(NavMenuController holder) {
        holder.updateProfileHeader();
    }
}
