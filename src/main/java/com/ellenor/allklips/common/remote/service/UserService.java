/*
 * Declares the endpoints for the signed-in user under /api/me: fetching and updating the profile,
 * email verification, password change, Android push registration and topic following. It also
 * fetches another user by id.
 */
package com.ellenor.allklips.common.remote.service;

import com.ellenor.allklips.common.api.DeleteRequest;
import com.ellenor.allklips.common.api.manager.ProfileUpdate;
import com.ellenor.allklips.common.model.PasswordChange;
import com.ellenor.allklips.common.model.RegistrationInfo;
import com.ellenor.allklips.common.model.User;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserService {
  @GET("/api/me")
  public void getMe(retrofit.Callback<User> base);

  @POST("/api/me")
  public void updateMe(@Body  ProfileUpdate params, retrofit.Callback<User> base);
  
  @GET("/api/me/verify_email")
  public void verifyEmail(retrofit.Callback<Response> base);
  
  @POST("/api/me/password")
  public void changePassword(@Body  PasswordChange params, retrofit.Callback<Response> base);
  
  @POST("/api/me/platforms/android")
  public void registerAndroidPlatform(@Body  RegistrationInfo registrationInfo, retrofit.Callback<Response> base);
  
  /**
   * Removal uses this package's own DeleteRequest annotation, not a Retrofit verb, with the same
   * path and body as registration.
   */
  @DeleteRequest("/api/me/platforms/android")
  public void removeAndroidPlatform(@Body  RegistrationInfo registrationInfo, retrofit.Callback<Response> base);
  
  
  /**
   * topics takes several ids joined by commas, as UserRepository.followTopics builds it.
   */
  @POST("/api/me/follow")
  public void followTopics(@Query("topics") String topicIds, retrofit.Callback<Response> base);
  
  @POST("/api/me/follow/{topicId}")
  public void followTopic(@Path("topicId") String topicId, retrofit.Callback<Response> base);
  
  /**
   * Unfollow is a POST to its own path, not a DELETE on the follow path.
   */
  @POST("/api/me/unfollow/{topicId}")
  public void unfollowTopic(@Path("topicId") String topicId, retrofit.Callback<Response> base);
  
  @GET("/api/user/{userId}")
  public void getUser(@Path("userId") String userId, retrofit.Callback<User> base);

}
