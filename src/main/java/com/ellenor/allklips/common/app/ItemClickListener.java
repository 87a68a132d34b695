/*
 * Turns AdapterView item clicks into calls to the fragment's onItemClick. It first resolves the
 * clicked item through getItemAtPosition, then passes it along with the view, position and id.
 * Instances come only from create.
 */
package com.ellenor.allklips.common.app;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final ItemListFragment fragment;

    private ItemClickListener(ItemListFragment host) {
        fragment = host;
    }

    public static AdapterView.OnItemClickListener create(ItemListFragment host) {
        return new ItemClickListener(host);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        fragment.onItemClick(parent.getItemAtPosition(position), view, position, id);
    }
}
