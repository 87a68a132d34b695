/*
 * Wraps RankingService for featured rankings, topic rankings and the klip rankings of a topic key.
 * Each field array is joined into one string before the call. Topic results pass through
 * TopicListCallback, which hands the received list object to the caller unchanged.
 */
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
     * keys, topicFields and klipFields are joined and passed in this order as the first
     * three arguments; the fourth is always 0.
     */
    public final void listFeatured(final String[] keys, final String[] topicFields, final String[] klipFields, final int size, final ListCallback<KlipsAndTopics> callback) {
        final String joinedKeys = ArrayUtils.join(keys, null);
        final String joinedTopicFields = ArrayUtils.join(topicFields, null);
        final String joinedKlipFields = ArrayUtils.join(klipFields, null);
        api.loadFeaturedRanking(joinedKeys, joinedTopicFields, joinedKlipFields, 0, size, createCallback(callback));
    }

    /**
     * Fields are joined without the empty check KlipApi uses.
     */
    public final void listTopics(final String key, final String[] fields, final int skip, final int limit, final ListCallback<List<Topic>> callback) {
        final String joinedFields = ArrayUtils.join(fields, null);
        api.loadTopicRanking(key, joinedFields, skip, limit, new TopicListCallback(callback));
    }

    /**
     * As in listTopics, skip and limit are forwarded untouched; results go through createCallback
     * rather than a converting adapter.
     */
    public final void listTopicKlips(final String key, final String[] fields, final int skip, final int limit, final ListCallback<List<Klip>> callback) {
        final String joinedFields = ArrayUtils.join(fields, null);
        api.loadKlipRanking(key, joinedFields, skip, limit, createCallback(callback));
    }

    /**
     * Inner adapter that converts the MapTopic list for listTopics; it uses -1 as its request id
     * instead of a generated one.
     */
    private final class TopicListCallback extends TransformCallback<List<MapTopic>, List<Topic>> {
        TopicListCallback(final ListCallback<List<Topic>> delegate) {
            super(-1, delegate);
        }

        @Override
        protected final List<Topic> transform(final List<MapTopic> data) {
            // This is a raw cast only: the same list object is returned and no element is
            // converted, so each element stays a MapTopic.
            return (List) data;
        }
    }
}
