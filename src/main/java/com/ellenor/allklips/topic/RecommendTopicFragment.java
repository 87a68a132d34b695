/*
 * Lists topics under the "recommend" filter, fetched from TopicRepository 24 per request with
 * MinimalTopic's declared fields. Empty-state and event behaviour come from the parent classes.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.model.topic.Topic;

import java.util.List;

public class RecommendTopicFragment extends TopicListFragment {
    @Override
    public final PagedLoader<Topic> createLoader(MutableListAdapter<Topic> adapter) {
        return new RecommendTopicLoader(adapter);
    }

    private static final class RecommendTopicLoader extends PagedLoader<Topic> {
        RecommendTopicLoader(MutableListAdapter<Topic> adapter) {
            super(adapter);
        }

        @Override
        protected final void loadInitial(ListCallback<List<Topic>> callback) {
            // The first request always starts at offset 0.
            ApiClient.getService(TopicRepository.class).loadTopicsByFilter("recommend",
                    MinimalTopic.declairedFields(), 24, 0, callback);
        }

        @Override
        protected final void loadMore(ListCallback<List<Topic>> callback) {
            // The offset is the adapter's current count, so after two full pages of 24 the third
            // request starts at 48.
            ApiClient.getService(TopicRepository.class).loadTopicsByFilter("recommend",
                    MinimalTopic.declairedFields(), 24, adapter.getCount(), callback);
        }
    }
}
