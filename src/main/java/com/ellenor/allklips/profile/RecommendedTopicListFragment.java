/*
 * Lists recommended topics in the shared topic grid. It loads them with the "recommend" filter in
 * fixed pages of 24, with an offset equal to the number of topics already shown. Its empty view
 * uses the general no-topics title.
 */
package com.ellenor.allklips.profile;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.topic.MinimalTopic;

import java.util.List;

public class RecommendedTopicListFragment extends AbsTopicListFragment {

    public static RecommendedTopicListFragment newInstance() {
        return new RecommendedTopicListFragment();
    }

    @Override
    protected final PagedLoader<Topic> createLoader(MutableListAdapter<Topic> adapter) {
        return new RecommendedTopicsLoader(adapter);
    }

    @Override
    final int getEmptyTitleRes() {
        return R.string.no_topics;
    }

    private static final class RecommendedTopicsLoader extends PagedLoader<Topic> {

        RecommendedTopicsLoader(MutableListAdapter<Topic> adapter) {
            super(adapter);
        }

        @Override
        protected final void loadInitial(ListCallback<List<Topic>> callback) {
            TopicRepository repo = ApiClient.getService(TopicRepository.class);
            // The first page is 24 topics from offset 0. Unlike the other topic loaders here, the
            // page size does not come from DimensionUtil.
            repo.loadTopicsByFilter("recommend", MinimalTopic.declairedFields(), 24, 0,
                callback);
        }

        @Override
        protected final void loadMore(ListCallback<List<Topic>> callback) {
            // After one full page the adapter holds 24 topics, so the second request asks for 24
            // from offset 24 and the third from 48.
            ApiClient.getService(TopicRepository.class)
                .loadTopicsByFilter("recommend", MinimalTopic.declairedFields(), 24,
                    adapter.getCount(), callback);
        }
    }
}
