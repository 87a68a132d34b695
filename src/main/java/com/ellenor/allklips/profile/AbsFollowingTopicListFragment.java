/*
 * Base for topic grids shown under a HeaderScrollView. It keeps the topic setup of
 * AbsTopicListFragment, leaves the loader to subclasses, and tells the HeaderScrollView whether
 * the grid can still scroll up by checking the first child against the item margin read in
 * onCreate.
 */
package com.ellenor.allklips.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.widget.HeaderScrollView;

public abstract class AbsFollowingTopicListFragment extends AbsTopicListFragment
    implements HeaderScrollView.ScrollableChild {
    private int listItemMargin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is resolved once per create, and canScrollUp compares the first child's top with
        // this pixel value.
        listItemMargin = getResources()
            .getDimensionPixelSize(R.dimen.topic_list_item_margin);
    }

    @Override
    protected abstract PagedLoader<Topic> createLoader(MutableListAdapter<Topic> adapter);

    @Override
    public final boolean canScrollUp() {
        // The result is false when the fragment is detached, when the grid has no child, or when
        // position 0 is first with its top exactly at the margin (margin 8 px, top 8 px). Any
        // later first position, or a top of 2 px, gives true.
        boolean scrollable = true;
        if (isAdded() && getView() != null) {
            AbsListView gridView = AbsTopicListFragment.findGridView(getView());
            if (gridView.getFirstVisiblePosition() == 0) {
                View view = gridView.getChildAt(0);
                if (view != null) {
                    if (view.getTop() == listItemMargin) {
                        scrollable = false;
                    }
                } else {
                    scrollable = false;
                }
            }
        } else {
            scrollable = false;
        }
        return scrollable;
    }
}
