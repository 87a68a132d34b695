/*
 * Declares ranking endpoints for topics, for klips and for a featured mix of both, each paged by
 * skip and limit. The argument order here is skip then limit, the reverse of TopicService.
 */
package com.ellenor.allklips.common.remote.service;

import com.ellenor.allklips.common.model.KlipsAndTopics;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.topic.MapTopic;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RankingService {
  /**
   * key takes one of the topic constants below without its "topics/" prefix, which the path
   * already has ("score" for TOPIC_SCORE_KEY); loadKlipRanking takes the klip ones the same way.
   */
  @GET("/api/ranking/topics/{key}")
  public void loadTopicRanking(@Path("key") String key, @Query("fields") String fields, @Query("skip") int skip, @Query("limit") int limit, retrofit.Callback<List<MapTopic>> base);

  @GET("/api/ranking/featured")
  public void loadFeaturedRanking(@Query("keys") String keyCommaSeparated, @Query("fields_topic") String topicFields, @Query("fields_klip") String klipFields, @Query("skip") int skip, @Query("limit") int limit, retrofit.Callback<KlipsAndTopics> base);

  @GET("/api/ranking/klips/{key}")
  public void loadKlipRanking(@Path("key") String key, @Query("fields") String fields, @Query("skip") int skip, @Query("limit") int limit, retrofit.Callback<List<Klip>> base);
  
  /**
   * Each constant holds a category prefix and a key. For loadKlipRanking, KLIP_MOST_COMMENTED_KEY
   * minus "klips/" gives "most_commented", which requests /api/ranking/klips/most_commented.
   */
  public static final String TOPIC_SCORE_KEY = "topics/score";
  public static final String TOPIC_MOST_VIEWED_KEY = "topics/most_viewed";
  public static final String TOPIC_MOST_FOLLOWERS_KEY = "topics/most_followers";
  public static final String KLIP_SCORE_KEY = "klips/score";
  public static final String KLIP_MOST_VIEWED_KEY = "klips/most_viewed";
  public static final String KLIP_MOST_BELOVED_KEY = "klips/most_beloved";
  public static final String KLIP_MOST_COMMENTED_KEY = "klips/most_commented";
}
