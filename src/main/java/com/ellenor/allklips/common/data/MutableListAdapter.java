/*
 * List adapter with typed item access that can be cleared and refilled from a collection.
 */
package com.ellenor.allklips.common.data;

import android.widget.ListAdapter;

import java.util.Collection;

public interface MutableListAdapter<T> extends ListAdapter {

	@Override
	T getItem(int position);

	void clear();

	void addAll(Collection<? extends T> collection);
}
