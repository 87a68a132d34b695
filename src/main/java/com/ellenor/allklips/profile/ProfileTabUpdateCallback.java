/*
 * Shared, stateless callback that lowers the badge count of the tab at entry 2 of a
 * ProfileFragment's pager by one, then tells the pager adapter to redraw.
 */
package com.ellenor.allklips.profile;

import com.ellenor.allklips.common.util.WeakHolder;

final class ProfileTabUpdateCallback implements WeakHolder.ValueCallback {
    // singleton
    private static final ProfileTabUpdateCallback INSTANCE = new ProfileTabUpdateCallback();

    private ProfileTabUpdateCallback() {
    }

    public static WeakHolder.ValueCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object value) {
        ProfileFragment fragment = (ProfileFragment) value;
        ProfileFragment.ProfileTab tab = fragment.pagerAdapter.getEntry(2);
        // one topic fewer on the tab's badge
        int count = tab.countSupplier.get() - 1;
        // The new supplier captures the number computed here rather than the old supplier, so a
        // later call starts from this value.
        tab.countSupplier = () -> ProfileFragment.badgeCount(count);
        fragment.pagerAdapter.notifyDataSetChanged();
    }
}
