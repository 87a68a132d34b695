/*
 * Contract for the list-specific parts of a list fragment: building the view and finding its list
 * view of type LV, creating the item data source and a paged loader over it, binding a header,
 * showing the empty state, and saving and restoring state. createLoader takes the data source as
 * its argument, so createDataSource must run first.
 */
package com.ellenor.allklips.common.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;

public interface ListFragmentDelegate<E, LV extends AbsListView> {
    View createView(LayoutInflater inflater, ViewGroup root, final Bundle savedInstanceState);

    void onViewCreated(DelegateCallback callback, View listView, Bundle savedInstanceState);

    MutableListAdapter<E> createDataSource(Context context);

    PagedLoader<E> createLoader(MutableListAdapter<E> dataSource);

    interface DelegateCallback {
        void onShow();

        void onFinish();
    }

    void destroy();

    void restoreState(Bundle args, Parcelable savedState);

    void bindHeader(View header);

    void setEmptyState(View listView, boolean loading);

    Parcelable saveState();

    LV findListView(final View view);

}
