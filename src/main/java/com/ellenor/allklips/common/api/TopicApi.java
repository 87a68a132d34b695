package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.remote.service.RankingService;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.KlipsAndTopics;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.topic.MapTopic;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.ArrayUtils;

import java.util.List;

@ApiService(apiType = RankingService.class)
public class TopicApi extends BaseApi<RankingService> {

    public TopicApi(final RankingService api) {
        super(api);
    }

    /**
     * languages, categoryIds and includedTopicIds are joined and passed in this order as the first
     * three arguments; the fourth is always 0.
     */
    public final void listTopicsByFilters(final String[] languages, final String[] categoryIds, final String[] includedTopicIds, final int size, final ListCallback<KlipsAndTopics> callback) {
        final String categories = ArrayUtils.join(languages, null);
        final String topics = ArrayUtils.join(categoryIds, null);
        final String results = ArrayUtils.join(includedTopicIds, null);
        api.loadFeaturedRanking(categories, topics, results, 0, size, createCallback(callback));
    }

    /**
     * Languages are joined without the empty check KlipApi uses.
     */
    public final void listTopics(final String type, final String[] languages, final int size, final int page, final ListCallback<List<Topic>> callback) {
        final String langs = ArrayUtils.join(languages, null);
        api.loadTopicRanking(type, langs, size, page, new TopicListCallback(callback));
    }

    public final void listTopicKlips(final String type, final String[] languages, final int size, final int page, final ListCallback<List<Klip>> callback) {
        final String langs = ArrayUtils.join(languages, null);
        api.loadKlipRanking(type, langs, size, page, createCallback(callback));
    }

    /**
     * Hands the list on unchanged.
     */
    private final class TopicListCallback extends TransformCallback<List<MapTopic>, List<Topic>> {
        TopicListCallback(final ListCallback<List<Topic>> delegate) {
            // Id -1 is never put in the pending map, so this request cannot be found by isPending
            // or cancel.
            super(-1, delegate);
        }

        @Override
        protected final List<Topic> transform(final List<MapTopic> data) {
            final List<Topic> topics = (List) data;

            return topics;
        }
    }
}
