/*
 * Lists topics under the "following" filter, fetched from TopicRepository 24 at a time with
 * MinimalTopic's declared fields. Unlike the base class, a refresh event, or a state change with a
 * count of 2 or -1, calls reload instead of the base loadMore path.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.holder.IntHolder;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.model.topic.Topic;

import java.util.List;

public class FollowingTopicFragment extends TopicListFragment {
    @Override
    protected final int getEmptyTitleRes() {
        // bindHeader hides the description, so the message is the empty list's title.
        return R.string.no_follow_topics;
    }

    @Override
    protected final void onReloadRequested() {
        reload();
    }

    @Override
    protected final void onStateChanged(IntHolder count) {
        // Uses the same counts as the base class, so only the action taken differs.
        if (count.count == 2 || count.count == -1) {
            reload();
        }
    }

    @Override
    public final PagedLoader<Topic> createLoader(MutableListAdapter<Topic> adapter) {
        return new FollowingTopicLoader(adapter);
    }

    private static final class FollowingTopicLoader extends PagedLoader<Topic> {
        FollowingTopicLoader(MutableListAdapter<Topic> adapter) {
            super(adapter);
        }

        @Override
        protected final void loadInitial(ListCallback<List<Topic>> callback) {
            // The first page always starts at offset 0.
            ApiClient.getService(TopicRepository.class).loadTopicsByFilter("following",
                    MinimalTopic.declairedFields(), 24, 0, callback);
        }

        @Override
        protected final void loadMore(ListCallback<List<Topic>> callback) {
            // The offset is the number of items already in the adapter. With 24 loaded, the
            // request asks for the items from position 24 onward, so pages follow on without
            // overlap as long as the adapter holds only loaded items.
            ApiClient.getService(TopicRepository.class).loadTopicsByFilter("following",
                    MinimalTopic.declairedFields(), 24, adapter.getCount(), callback);
        }
    }
}
