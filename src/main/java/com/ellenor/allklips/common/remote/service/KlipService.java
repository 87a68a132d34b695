/*
 * Declares the Retrofit endpoints for klip lists, single klips, comments, translations, YouTube
 * video data, and creating, updating, loving and deleting klips. List loads page backwards with a
 * before id and a limit, not a skip offset.
 */
package com.ellenor.allklips.common.remote.service;

import com.ellenor.allklips.common.model.klip.Comment;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.model.klip.Translation;
import com.ellenor.allklips.klip.VideoData;

import java.util.List;
import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface KlipService {
  /**
   * The filter value is fixed in the path and matches USER_FILTER; userId picks whose klips are
   * listed.
   */
  @GET("/api/posts?filter=user")
  public void loadUserKlips(@Query("userId") String userId, @Query("fields") String fields, @Query("limit") int limit, @Query("before") String beforeId, retrofit.Callback<List<Klip>> base);

  @GET("/api/posts?filter=topic")
  public void loadTopicKlips(@Query("topicId") String topicId, @Query("type") String klipType, @Query("fields") String fields, @Query("limit") int limit, @Query("before") String beforeId, retrofit.Callback<List<Klip>> base);

  /**
   * filterName takes one of the filter constants at the end of this interface; for example,
   * TIMELINE_FILTER sends filter=timeline.
   */
  @GET("/api/posts")
  public void loadKlips(@Query("filter") String filterName, @Query("fields") String fields, @Query("limit") int limit, @Query("before") String beforeId, retrofit.Callback<List<Klip>> base);

  /**
   * providers takes several provider names joined by commas into one value.
   */
  @GET("/api/posts")
  public void loadKlipsByCategory(@Query("fields") String fields, @Query("category") String category, @Query("providers") String providerCommaSeparated, @Query("limit") int limit, @Query("before") String beforeId, retrofit.Callback<List<Klip>> base);

  /**
   * The category list arrives typed as a single Klip.
   */
  @GET("/api/categories")
  public void loadCategories(retrofit.Callback<Klip> base);

  /**
   * fields comes before the id here, the reverse of the other single-klip methods.
   */
  @GET("/api/posts/{klipId}")
  public void loadKlip(@Query("fields") String fields, @Path("klipId") String id, retrofit.Callback<Klip> base);

  @GET("/api/posts/{klipId}/comments")
  public void loadComments(@Path("klipId") String id, retrofit.Callback<List<Comment>> base);

  /**
   * target names the language to translate into; the comment variant needs both the klip id and
   * the comment id.
   */
  @GET("/api/posts/{klipId}/translated")
  public void loadTranslatedKlip(@Path("klipId") String id, @Query("target") String targetLang, retrofit.Callback<Translation> base);

  @GET("/api/posts/{klipId}/comments/{commentId}/translated")
  public void loadTranslatedComment(@Path("klipId") String klipId, @Path("commentId") String commentId, @Query("target") String targetLang, retrofit.Callback<Translation> base);
  
  /**
   * This uses the same path as MediaService.loadYoutubeVideo.
   */
  @GET("/api/videos/youtube/{videoId}")
  public void fetchYoutubeVideo(@Path("videoId") final String videoId, retrofit.Callback<VideoData> base);

  @POST("/api/posts/new")
  public void createKlip(@Body Klip klip, retrofit.Callback<Klip> base);

  @POST("/api/posts/{klipId}")
  public void updateKlip(@Path("klipId") final String id, @Body Klip klip, retrofit.Callback<Klip> base);

  /**
   * The comment is sent as a free-form map of field names to values.
   */
  @POST("/api/posts/{klipId}/comments")
  public void postComment(@Path("klipId") String id, @Body Map<String, Object> comment, retrofit.Callback<Comment> base);

  /**
   * Love and unlove share one path and differ only by POST versus DELETE.
   */
  @POST("/api/posts/{klipId}/love")
  public void loveKlip(@Path("klipId") String id, retrofit.Callback<Response> base);
  
  @DELETE("/api/posts/{klipId}/love")
  public void unloveKlip(@Path("klipId") String id, retrofit.Callback<Response> base);

  @DELETE("/api/posts/{klipId}/comments/{commentId}")
  public void deleteComment(@Path("klipId") String klipId, @Path("commentId") String commentId, retrofit.Callback<Comment> base);

  @DELETE("/api/posts/{klipId}")
  public void deleteKlip(@Path("klipId") String id, retrofit.Callback<Klip> base);

  /**
   * Values for the filter query of loadKlips.
   */
  public static final String SUBSCRIBES_FILTER = "subscribes";
  public static final String TIMELINE_FILTER = "timeline";
  public static final String MINE_FILTER = "mine";
  public static final String LOVED_FILTER = "loved";
  public static final String USER_FILTER = "user";
}
