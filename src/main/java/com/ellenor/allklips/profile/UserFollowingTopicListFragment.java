/*
 * Lists the topics followed by the user whose id is passed in the fragment arguments. The id goes
 * from newInstance through the "userId" argument into onCreate, and from there into the loader.
 * The loader uses a page size from DimensionUtil and pages by offset, using the adapter's item
 * count.
 */
package com.ellenor.allklips.profile;

import android.os.Bundle;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.topic.MinimalTopic;

import java.util.List;

public class UserFollowingTopicListFragment extends AbsFollowingTopicListFragment {
    private String userId;

    public static UserFollowingTopicListFragment newInstance(String userId) {
        Bundle args = new Bundle();
        // Keeping the id in the arguments lets it survive when the system recreates the fragment.
        args.putString("userId", userId);
        UserFollowingTopicListFragment fragment
            = new UserFollowingTopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The id is read after super.onCreate returns. The loader copies whatever userId holds
        // when createLoader runs, and missing arguments give a null id.
        userId = args == null ? null : args.getString("userId");
    }

    @Override
    protected final PagedLoader<Topic> createLoader(MutableListAdapter<Topic> adapter) {
        return new UserFollowingTopicsLoader(adapter, userId);
    }

    @Override
    final int getEmptyTitleRes() {
        return R.string.no_topics;
    }

    private static final class UserFollowingTopicsLoader extends PagedLoader<Topic> {

        private int pageSize;
        private String userId;

        UserFollowingTopicsLoader(MutableListAdapter<Topic> adapter, String userId) {
            super(adapter);
            this.userId = userId;
            // The page size is fixed when the loader is built and stays the same for every
            // request.
            pageSize = DimensionUtil.getPageSize();
        }

        @Override
        protected final void loadInitial(ListCallback<List<Topic>> callback) {
            ApiClient.getService(TopicRepository.class)
                .loadFollowingTopics(userId, MinimalTopic.declairedFields(), pageSize, 0, callback);
        }

        @Override
        protected final void loadMore(ListCallback<List<Topic>> callback) {
            // The next offset is the current item count, so 20 loaded topics make the next request
            // start at 20.
            ApiClient.getService(TopicRepository.class)
                .loadFollowingTopics(userId, MinimalTopic.declairedFields(), pageSize, adapter.getCount(), callback);
        }
    }
}
