/*
 * Declares the topic endpoints: plain, category, following, alias and filter lists, search, and
 * fetching a single topic. Each returns MapTopic results and takes a lang value. TopicRepository
 * calls the single, following, alias, filter and search methods and caches what they return.
 */
package com.ellenor.allklips.common.remote.service;

import com.ellenor.allklips.common.model.topic.MapTopic;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface TopicService {

  @GET("/api/topics")
  public void loadTopics(@Query("fields") String fields, @Query("limit") int limit, @Query("skip") int skip, @Query("lang") String language, retrofit.Callback<List<MapTopic>> base);

  @GET("/api/topics")
  public void loadTopicsByCategory(@Query("category") String category, @Query("fields") String fields, @Query("limit") int limit, @Query("skip") int skip, @Query("lang") String language, retrofit.Callback<List<MapTopic>> base);

  /**
   * fields selects which topic fields the server includes; TopicRepository skips this call when
   * its cached copy already holds them.
   */
  @GET("/api/topics/{topicId}")
  public void loadTopicById(@Path("topicId") String topicId, @Query("fields") String fields, @Query("lang") String language, retrofit.Callback<MapTopic> base);
  
  /**
   * The filter value is fixed in the path, and userId selects whose followed topics are listed.
   */
  @GET("/api/topics?filter=following")
  public void loadFollowingTopicList(@Query("userId") String userId, @Query("fields") String fields, @Query("limit") int limit, @Query("skip") int skip, @Query("lang") String language, retrofit.Callback<List<MapTopic>> base);
  
  @GET("/api/topics?filter=typealias")
  public void loadTopicsByAlias(@Query("alias") String aliasStartingWith, @Query("fields") String fields, @Query("limit") int limit, @Query("skip") int skip, @Query("lang") String language, retrofit.Callback<List<MapTopic>> base);
  
  @GET("/api/topics")
  public void loadTopicsByFilterList(@Query("filter") String filter, @Query("fields") String fields, @Query("limit") int limit, @Query("skip") int skip, @Query("lang") String language, retrofit.Callback<List<MapTopic>> base);
  
  /**
   * Search uses its own /api/topic_find path, not a filter on /api/topics.
   */
  @GET("/api/topic_find")
  public void searchTopicList(@Query("word") String word, @Query("fields") String fields, @Query("limit") int limit, @Query("skip") int skip, @Query("lang") String language, retrofit.Callback<List<MapTopic>> base);
  
}
