/*
 * Shared base for topic grids. It inflates the topic list layout, supplies a TopicListAdapter,
 * fills the empty and error views with a title chosen by the subclass, and opens
 * TopicDetailActivity when a Topic is tapped. Subclasses supply only the loader and that title. A
 * bus subscriber lives from onCreate to onDestroy and answers LabeledFlag events by handing the
 * shared TopicListRefreshCallback to ifPresent. A touch listener can be set before or after the
 * view exists and reaches the grid either way.
 */
package com.ellenor.allklips.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.ItemListFragment;
import com.ellenor.allklips.common.app.TouchListenable;
import com.ellenor.allklips.common.holder.LabeledFlag;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.AttachedFragmentPredicate;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.topic.TopicDetailActivity;
import com.ellenor.allklips.topic.TopicListAdapter;
import com.squareup.otto.Subscribe;

public abstract class AbsTopicListFragment extends ItemListFragment<Topic, GridView>
    implements TouchListenable {
    private View.OnTouchListener touchListener;
    private TopicListFragmentHandler busSubscriber;

    /**
     * It is static so AbsFollowingTopicListFragment can reach the grid without going through
     * findListView.
     */
    protected static GridView findGridView(View view) {
        return ViewUtils.findViewById2(view, R.id.grid);
    }

    @Override
    protected final GridView findListView(View view) {
        return findGridView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It is registered here and unregistered in onDestroy, so events arrive for the fragment's
        // whole created life, even while its view is destroyed.
        busSubscriber = new TopicListFragmentHandler(this);
        busSubscriber.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_topic_list, container, false
        );
    }

    @Override
    protected void setupEmptyViews(View emptyView) {
        super.setupEmptyViews(emptyView);

        ViewUtils.setTextRes(emptyView, R.id.txt_empty_message_title, getEmptyTitleRes());
        // The description and the action button are hidden here, and FollowingTopicListFragment
        // shows the button again in its override.
        ViewUtils.findViewById2(emptyView, R.id.txt_empty_message_desc).setVisibility(View.GONE);
        ViewUtils.findViewById2(emptyView, R.id.btn_empty_message_action).setVisibility(View.GONE);

        ViewUtils.setTextRes(emptyView, R.id.txt_empty_error_title, R.string.err_load_topics
        );
    }

    /**
     * This is a string resource for the empty title. The method is package-private, so only
     * subclasses in this package can implement it.
     */
    abstract int getEmptyTitleRes();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridView gridView = findGridView(getView());

        // This applies a listener that setTouchListener stored before the view existed. If none
        // was stored, it passes null and the grid keeps no touch listener.
        gridView.setOnTouchListener(touchListener);
        gridView.setNumColumns(getResources()
            .getInteger(R.integer.topic_column_count));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        busSubscriber.unregister();
    }

    /**
     * The body is empty and final, so refresh-state calls from the base class do nothing in any
     * topic list.
     */
    @Override
    protected final void setRefreshing(boolean refreshing
    ) {
    }

    @Override
    protected final MutableListAdapter<Topic> createAdapter(Context context) {
        return new TopicListAdapter(context, false);
    }

    @Override
    protected final void onItemClick(Object item, View view, int position, long id) {
        FragmentActivity activity = getActivity();
        // Taps are ignored when the fragment is detached or the item is not a Topic, because the
        // intent needs both an activity and a topic id.
        if (activity != null && isAdded() && item instanceof Topic) {
            ActivityNavigator.startActivity(this,
                TopicDetailActivity.createIntent(activity,
                    ((Topic) item).getId()));
        }
    }

    @Override
    public final void setTouchListener(View.OnTouchListener listener) {
        // The listener is stored first so onViewCreated can apply it later, and it is also applied
        // at once when a view already exists.
        touchListener = listener;
        if (isAdded() && getView() != null) {
            findGridView(getView()).setOnTouchListener(listener);
        }
    }

    private static final class TopicListFragmentHandler extends
        AttachedFragmentPredicate<AbsTopicListFragment> {
        protected TopicListFragmentHandler(AbsTopicListFragment fragment) {
            super(fragment);
        }

        /**
         * Every LabeledFlag posted on the bus starts this path, whatever the flag holds.
         */
        @Subscribe
        public final void onProfileEvent(LabeledFlag labeledFlag) {
            ifPresent(TopicListRefreshCallback.getInstance());
        }
    }
}
