package com.ellenor.allklips.common.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards item clicks to the fragment. The factory hands callers only the OnItemClickListener
 * type.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final ItemListFragment fragment;

    private ItemClickListener(ItemListFragment host) {
        fragment = host;
    }

    public static AdapterView.OnItemClickListener create(ItemListFragment argHost) {
        return new ItemClickListener(argHost);
    }

    @Override
    public final void onItemClick(AdapterView argAdapterView, View argView, int argPosition, long argId) {
        fragment.onItemClick(argAdapterView.getItemAtPosition(argPosition), argView, argPosition, argId);
    }
}
