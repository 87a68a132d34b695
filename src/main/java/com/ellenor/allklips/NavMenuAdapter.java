/*
 * Adapts NavMenuItem rows to single TextViews for the drawer list, each showing the item's title
 * with its icon on the left.
 */
package com.ellenor.allklips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The drawer's menu rows. A row's id is its menu id, which NavMenuController.onItemClick posts.
 */
final class NavMenuAdapter extends ArrayAdapter<NavMenuItem> {
    NavMenuAdapter(Context context) {
        super(context, R.layout.lsi_nav_menu);
    }

    @Override
    public long getItemId(int position) {
        // The menu id doubles as the row id, so the stable ids declared below hold only while no
        // two items share a menu id.
        return getItem(position).menuId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavMenuItem item = getItem(position);
        // A recycled row is reused as it is; the root of the row layout must be a TextView, or
        // this cast fails.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.lsi_nav_menu, parent, false));

        view.setText(item.titleRes);
        // The zeros leave the top, right and bottom drawables empty.
        view.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);

        return view;
    }
}
