package com.ellenor.allklips.common.app;

/**
 * Passes 3 to the outer fragment's ItemScrollListener and reports no leading or trailing items.
 */
final class ItemListSpec extends ItemListFragment.ItemScrollListener {
    final ItemListDelegatorFragment fragment;

    ItemListSpec(ItemListDelegatorFragment fragment) {
        fragment.super(3);
        this.fragment = fragment;
    }

    @Override
    protected final int getLeadingCount() {
        ListFragmentDelegate delegate = fragment.delegate;
        return 0;
    }

    @Override
    protected final int getTrailingCount() {
        ListFragmentDelegate delegate = fragment.delegate;
        return 0;
    }
}
