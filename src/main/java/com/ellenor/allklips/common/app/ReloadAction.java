/*
 * Stateless shared callback that calls reload on the object it is given, which must be an
 * ItemListFragment.
 */
package com.ellenor.allklips.common.app;

import com.ellenor.allklips.common.util.WeakHolder;

final class ReloadAction implements WeakHolder.ValueCallback {
    private static final ReloadAction instance = new ReloadAction();

    private ReloadAction() {
    }

    public static WeakHolder.ValueCallback getInstance() {
        return instance;
    }

    @Override
    public final void accept(Object object) {
        ((ItemListFragment) object).reload();
    }
}
