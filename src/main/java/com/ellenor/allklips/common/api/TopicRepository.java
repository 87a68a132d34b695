/*
 * Wraps TopicService calls for topic lists, single topics and search, sending the shared language
 * as the lang query value. Every topic that comes back, from a list or a single load, is stored in
 * topicCache under its id. loadTopic answers from that cache when the stored topic already holds
 * the requested fields. List results pass through TopicListCallback, which fills the cache before
 * handing the same list on, and single topics pass through SingleTopicCallback. Only searchTopics
 * gives its callback a fresh request id, registers it and returns that id.
 */
package com.ellenor.allklips.common.api;

import android.support.v4.util.LruCache;

import com.ellenor.allklips.common.remote.service.TopicService;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.topic.MapTopic;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.ArrayUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@ApiService(apiType = TopicService.class)
public class TopicRepository extends BaseApi<TopicService> {
  /**
   * Both callbacks fill this cache through cacheTopic, and the cache keeps a reference back to
   * this repository.
   */
  public LruCache<String, MapTopic> topicCache = new TopicCache(this);
  
  /**
   * Each call reads the current value when it is made, so set it before loading.
   */
  public String language = null;
  
  public static String buildTopicUrl(String id) {
    return AppUtils.getWebUrl() + "/topics/" + id;
  }

  public TopicRepository(final TopicService api) {
    super(api);
  }

  public final void loadTopicsByFilter(final String filter, final String[] fields, final int limit, final int skip, final ListCallback<List<Topic>> after) {
    api.loadTopicsByFilterList(filter, ArrayUtils.join(fields, null), limit, skip, language, new TopicListCallback(after));
  }

  public final void loadTopicsByAlias(final String alias, final String[] fields, final int skip, final ListCallback<List<Topic>> after) {
    // The page size is fixed at 24 here, so a caller paging through results would pass skip 0, 24,
    // 48 and so on.
    api.loadTopicsByAlias(alias, ArrayUtils.join(fields, null), 24, skip, language, new TopicListCallback(after));
  }

  public final void loadFollowingTopics(final String userId, final String[] fields, final int limit, final int skip, final ListCallback<List<Topic>> after) {
    api.loadFollowingTopicList(userId, ArrayUtils.join(fields, null), limit, skip, language, new TopicListCallback(after));
  }

  public final void loadTopic(String id, final String[] fields, final ListCallback<Topic> after) {
    MapTopic cached = null;
    if (id != null) {
      cached = topicCache.get(id);
      // a cached topic is only reused when it already holds every requested field
      if (cached != null) {
        if (!cached.containsAll(fields)) {
          cached = null;
        }
      }
    }

    // On a hit the callback runs before loadTopic returns, on the caller's thread. deliverTopic
    // then puts the topic again, which marks it most recently used.
    SingleTopicCallback cb = new SingleTopicCallback(after);
    if (cached != null) {
      cb.deliverTopic(cached);
    } else {
      // A null id skips the cache lookup and is passed to the network call unchanged.
      api.loadTopicById(id, ArrayUtils.join(fields, null), language, cb);
    }
  }

  /**
   * @param word
   *          for searching
   * @param fields
   *          for the topic
   * @param limit
   *          maximum count to search
   * @param skip
   *          initial offset for paging
   * @param after
   *          callback
   * @return request id
   */
  public final int searchTopics(String word, String[] fields, int limit, int skip, final ListCallback<List<Topic>> after) {
    // Unlike the other list loads, the search callback carries its own id and is registered, and
    // the caller gets that id back.
    final int requestId = generateRequestId();
    TopicListCallback cb = new TopicListCallback(requestId, after);
    register(cb);
    api.searchTopicList(word, ArrayUtils.join(fields, null), limit, skip, language, cb);
    return requestId;
  }

  public final class TopicListCallback extends TransformCallback<List<MapTopic>, List<Topic>> {
    public TopicListCallback(final ListCallback<List<Topic>> after) {
      // Passes -1 as the request id; the unregistered list loads use this constructor.
      this(-1, after);
    }

    TopicListCallback(final int requestId, final ListCallback<List<Topic>> after) {
      super(requestId, after);
    }

    @Override
    protected final void onError(final RetrofitError error) {
      super.onError(error);
    }

    @Override
    protected final void onResult(final List<MapTopic> list, final Response response) {
      // Topics are cached before the list is handed on, so a loadTopic issued from inside the
      // caller's callback can already hit them.
      if (list != null) {
        for (final MapTopic topic : list) {
          cacheTopic(topic);
        }
      }
      super.onResult(list, response);
    }

    @Override
    protected final List<Topic> transform(final List<MapTopic> list) {
      // the same list is handed on, only viewed as topics
      return (List) list;
    }
  }

  private final class SingleTopicCallback implements Callback<MapTopic> {
    private ListCallback<Topic> cb;

    SingleTopicCallback(ListCallback<Topic> after) {
      this.cb = after;
    }

    @Override
    public final void success(MapTopic topic, Response response) {
      deliverTopic(topic);
    }

    @Override
    public final void failure(RetrofitError error) {
      cb.onFailure(error);
    }
    
    public final void deliverTopic(MapTopic topic) {
      cacheTopic(topic);
      cb.onSuccess(topic);
    }
  }

  /**
   * LruCache.put rejects a null key or value, so null topics are skipped here, and each topic
   * stored needs a non-null id.
   */
  final void cacheTopic(MapTopic topic) {
    if (topic != null) {
      topicCache.put(topic.getId(), topic);
    }
  }

  static void onCacheEvicted() {
  }
}
