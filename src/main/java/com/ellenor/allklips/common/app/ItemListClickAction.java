/*
 * Click listener that calls the fragment's onReloadClick for any view it is set on. The private
 * constructor leaves create as the only way to build one.
 */
package com.ellenor.allklips.common.app;

import android.view.View;

final class ItemListClickAction implements View.OnClickListener {
    private final ItemListFragment fragment;

    private ItemListClickAction(ItemListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ItemListFragment fragment) {
        return new ItemListClickAction(fragment);
    }

    @Override
    public final void onClick(View v) {
        fragment.onReloadClick();
    }
}
