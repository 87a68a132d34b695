/*
 * Lists the topics returned by RecentTopics.getRecentTopics, all delivered as one page with
 * nothing to load after it.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.topic.Topic;

import java.util.List;

public class LocalTopicFragment extends TopicListFragment {
    @Override
    public final PagedLoader<Topic> createLoader(MutableListAdapter<Topic> adapter) {
        return new LocalTopicLoader(adapter);
    }

    private static final class LocalTopicLoader extends PagedLoader<Topic> {
        public LocalTopicLoader(MutableListAdapter<Topic> adapter) {
            super(adapter);
        }

        @Override
        protected final void loadInitial(ListCallback<List<Topic>> callback) {
            MinimalTopic[] topics = RecentTopics.getRecentTopics();
            // The result is posted to the main handler instead of calling the callback directly.
            // The callback therefore runs later on the main thread's queue, as it would after an
            // asynchronous load.
            AllKlipsApp.getMainHandler().post(TopicsDeliveryTask.create(callback, topics));
        }

        @Override
        protected final void loadMore(ListCallback<List<Topic>> callback) {
            // There is no next page, so loadMore always delivers null.
            AllKlipsApp.getMainHandler().post(NullDeliveryTask.create(callback));
        }
    }
}
