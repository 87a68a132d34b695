/*
 * Requests an upload URL for a file of a given size, type and prefix, returned as UploadUrl, and
 * loads YouTube video data by id.
 */
package com.ellenor.allklips.common.remote.service;

import com.ellenor.allklips.klip.VideoData;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MediaService {
  @GET("/api/images/posturl")
  public void getUploadUrl(@Query("size") long size, @Query("type") String fileType, @Query("prefix") String prefix, retrofit.Callback<UploadUrl> base);
  
  @GET("/api/videos/youtube/{videoId}")
  public void loadYoutubeVideo(@Path("videoId") String videoId, retrofit.Callback<VideoData> base);
}
