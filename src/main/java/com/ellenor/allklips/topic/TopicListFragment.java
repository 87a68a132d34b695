/*
 * Base for topic lists shown as a grid: it inflates the topic list layout and finds the GridView
 * with id grid for both the list lookup and the column setup. Its data source is a
 * TopicListAdapter built with the inherited pickMode.
 */
package com.ellenor.allklips.topic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.ListFragmentDelegate;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ViewUtils;

public abstract class TopicListFragment extends BaseTopicListFragment<AbsListView> {
    @Override
    public final AbsListView findListView(View parentView) {
        return findGridView(parentView);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not final, so subclasses may swap the layout, but it must still contain a GridView with
        // id grid for findGridView.
        return inflater.inflate(R.layout.frg_topic_list, container, false);
    }

    @Override
    public final void onViewCreated(ListFragmentDelegate.DelegateCallback callback, View view, Bundle savedInstanceState) {
        super.onViewCreated(callback, view, savedInstanceState);

        // The column count comes from a resource integer, so it can differ by configuration; it is
        // applied after the parent has bound the view.
        int columnSize = AllKlipsApp.getInstance().getResources().getInteger(R.integer.topic_column_count);
        GridView grid = findGridView(view);
        grid.setNumColumns(columnSize);
    }

    @Override
    public final MutableListAdapter<Topic> createDataSource(Context context) {
        return new TopicListAdapter(context, pickMode);
    }

    private static GridView findGridView(View parentView) {
        return ViewUtils.findViewById2(parentView, R.id.grid);
    }
}
