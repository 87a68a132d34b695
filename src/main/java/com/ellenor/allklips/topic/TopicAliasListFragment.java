/*
 * Topic grid listing the topics that belong to one type alias, paged from the topic repository.
 * The alias travels in the fragment arguments under type, is read back in restoreState and handed
 * to a PagedLoader that requests pages by offset.
 */
package com.ellenor.allklips.topic;

import android.os.Bundle;
import android.os.Parcelable;

import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.model.TypeAlias;
import com.ellenor.allklips.common.model.topic.Topic;

import java.util.List;

public class TopicAliasListFragment extends TopicListFragment {
    private TypeAlias typeAlias;

    public static Bundle createArguments(TypeAlias typeAlias) {
        // Rejects a null alias up front, since the loader later dereferences it.
        if (typeAlias == null) {
            throw new NullPointerException();
        }
        Bundle args = new Bundle();
        args.putParcelable("type", typeAlias);
        return args;
    }

    @Override
    public final void restoreState(Bundle args, Parcelable savedState) {
        super.restoreState(args, savedState);
        // typeAlias comes only from the arguments. Without them it stays null, and
        // createLoader throws.
        if (args != null) {
            typeAlias = args.getParcelable("type");
        }
    }

    @Override
    public final PagedLoader<Topic> createLoader(MutableListAdapter<Topic> adapter) {
        return new TopicAliasLoader(adapter, typeAlias);
    }

    private static final class TopicAliasLoader extends PagedLoader<Topic> {
        private String alias;

        TopicAliasLoader(MutableListAdapter<Topic> adapter, TypeAlias typeAlias) {
            super(adapter);
            alias = typeAlias.alias;
        }

        @Override
        protected final void loadInitial(ListCallback<List<Topic>> callback) {
            TopicRepository topicRepo = ApiClient.getService(TopicRepository.class);
            // The first page starts at offset 0.
            topicRepo.loadTopicsByAlias(alias, MinimalTopic.declairedFields(), 0, callback);
        }

        @Override
        protected final void loadMore(ListCallback<List<Topic>> callback) {
            TopicRepository topicRepo = ApiClient.getService(TopicRepository.class);
            // Later pages start at the number of items already in the adapter: with 20 topics
            // shown, the next request asks from offset 20.
            topicRepo.loadTopicsByAlias(alias, MinimalTopic.declairedFields(), adapter.getCount(), callback);
        }
    }
}
