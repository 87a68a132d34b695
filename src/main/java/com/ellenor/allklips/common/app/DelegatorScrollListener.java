/*
 * Pages the delegator fragment's list with a threshold of 3, counting every row of the list as an
 * item.
 */
package com.ellenor.allklips.common.app;

/**
 * Passes 3 to the outer fragment's ItemScrollListener and reports no leading or trailing items.
 */
final class DelegatorScrollListener extends ItemListFragment.ItemScrollListener {
    final ItemListDelegatorFragment fragment;

    DelegatorScrollListener(ItemListDelegatorFragment fragment) {
        // ItemScrollListener is an inner class, so it needs an enclosing fragment; this qualified
        // call supplies it.
        fragment.super(3);
        this.fragment = fragment;
    }

    @Override
    protected final int getLeadingCount() {
        return 0;
    }

    @Override
    protected final int getTrailingCount() {
        return 0;
    }
}
