/*
 * Stateless shared callback that tells an ItemListFragment's adapter its data changed, so one
 * instance serves every call.
 */
package com.ellenor.allklips.common.app;

import android.widget.BaseAdapter;

import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.util.WeakHolder;

final class NotifyDataSetAction implements WeakHolder.ValueCallback {
    private static final NotifyDataSetAction instance = new NotifyDataSetAction();

    private NotifyDataSetAction() {
    }

    public static WeakHolder.ValueCallback getInstance() {
        return instance;
    }

    @Override
    public final void accept(Object object) {
        MutableListAdapter listAdapter = ((ItemListFragment) object).adapter;
        // Only a BaseAdapter can be notified. Any other MutableListAdapter is skipped, and so is a
        // null adapter, because instanceof is false for null.
        BaseAdapter adapter = listAdapter instanceof BaseAdapter ? (BaseAdapter) listAdapter : null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
