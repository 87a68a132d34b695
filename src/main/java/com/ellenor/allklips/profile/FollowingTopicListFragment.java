/*
 * Lists the topics the signed-in user follows, loaded page by page with the "following" filter and
 * an offset equal to the item count. When HomeTabsFragment hosts it, the fragment reads and clears
 * a pending-refresh flag keyed by the string "FollowingTopicListFragment": onViewCreated checks
 * the flag before the base setup runs, and a successful refresh clears it. Its empty view shows a
 * button for more topics, and openMoreTopics opens TopicTabsActivity with a starting tab chosen
 * from the session state and the user's subscriptions. The scroll listener is installed in
 * onResume, not through createScrollListener.
 */
package com.ellenor.allklips.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.app.ItemListFragment;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.model.User;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.common.util.ViewUtils;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.klip.HomeTabsFragment;
import com.ellenor.allklips.topic.MinimalTopic;
import com.ellenor.allklips.topic.TopicTabsActivity;

import java.util.List;

/**
 * Topics the logged-in user follows, shown as a tab inside HomeTabsFragment and the own profile.
 */
public class FollowingTopicListFragment extends AbsFollowingTopicListFragment {

    public static FollowingTopicListFragment newInstance() {
        return new FollowingTopicListFragment();
    }

    @Override
    protected final PagedLoader<Topic> createLoader(MutableListAdapter<Topic> adapter) {
        return new FollowingTopicsLoader(adapter);
    }

    @Override
    final int getEmptyTitleRes() {
        return R.string.no_follow_topics;
    }

    @Override
    protected final ItemListFragment<Topic, GridView>.ItemScrollListener createScrollListener() {
        // Returning null leaves the scroll listener to onResume.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        GridView gridView = findGridView(getView());
        // Each resume sets a new ItemScrollListener built with 3, replacing the grid's earlier
        // one. The null check covers the case where no grid is found.
        if (gridView != null) gridView.setOnScrollListener(new ItemScrollListener(3
        ));
    }

    @Override
    public final boolean refresh() {
        boolean reloaded = super.refresh();
        // The flag is cleared only when super.refresh reports a reload, so a refresh that does not
        // happen leaves it pending.
        if (reloaded) {
            Fragment parent = getParentFragment();
            // Only HomeTabsFragment keeps the flag; the own profile hosts this fragment as well.
            if (parent instanceof HomeTabsFragment && parent.isAdded()) {
                ((HomeTabsFragment) parent).clearRefreshPending("FollowingTopicListFragment");
            }
        }
        return reloaded;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The flag is checked only when an adapter already exists. initialPage has to be set
        // before super.onViewCreated so the base setup sees the new value, and the key string must
        // match the one used in refresh.
        if (adapter != null) {
            Fragment parent = getParentFragment();
            boolean refreshing = (parent instanceof HomeTabsFragment && parent.isAdded())
                ? ((HomeTabsFragment) parent).isRefreshPending("FollowingTopicListFragment")
                : false;
            if (refreshing) {

                initialPage = 1;
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected final void setupEmptyViews(View emptyView) {
        super.setupEmptyViews(emptyView);

        TextView txtMessage = ViewUtils.findViewById2(emptyView, R.id.txt_empty_message_title);
        txtMessage.setText(R.string.no_follow_topics);
        ViewUtils.setVisibility(emptyView, R.id.txt_empty_message_desc, View.GONE);

        Button action = ViewUtils.findViewById2(emptyView, R.id.btn_empty_message_action);
        // The base hides this button, so this override makes it visible again with the find-more
        // label and a click listener created for this fragment.
        action.setVisibility(View.VISIBLE);
        action.setText(R.string.find_more_topics);
        action.setOnClickListener(FollowingTopicClickListener.create(this));
    }

    final void openMoreTopics() {
        Analytics.getInstance().trackEvent("following_topics", "more_topics");
        String tab = "kpop";
        // The default tab is "kpop". It is cleared to null only when sessionState is 2 and the user
        // has at least one subscription.
        if (AuthManager.getInstance().sessionState == 2) {
            // This expects a user to be set whenever sessionState is 2. A null subscriptions list
            // counts the same as an empty one and keeps "kpop".
            User user = AuthManager.getInstance().user;
            if (user.subscriptions != null && user.subscriptions.size() > 0) {
                tab = null;
            }
        }
        ActivityNavigator.startActivity(this, TopicTabsActivity.createIntent(getActivity(), tab));
    }

    private static final class FollowingTopicsLoader extends PagedLoader<Topic> {

        /**
         * This is read once when the loader is built, and both the first request and later ones
         * use it.
         */
        private int pageSize = DimensionUtil.getPageSize();

        public FollowingTopicsLoader(MutableListAdapter<Topic> adapter) {
            super(adapter);
        }

        @Override
        protected final void loadInitial(ListCallback<List<Topic>> callback) {
            // The first page starts at offset 0.
            ApiClient.getService(TopicRepository.class)
                .loadTopicsByFilter("following", MinimalTopic.declairedFields(),
                    pageSize, 0, callback);
        }

        @Override
        protected final void loadMore(ListCallback<List<Topic>> callback) {
            // Paging is by offset, and the next offset is the number of topics already in the
            // adapter. With a page size of 20 and two pages loaded, the third request starts from
            // offset 40.
            ApiClient.getService(TopicRepository.class)
                .loadTopicsByFilter("following", MinimalTopic.declairedFields(),
                    pageSize, adapter.getCount(),
                    callback);
        }
    }
}
