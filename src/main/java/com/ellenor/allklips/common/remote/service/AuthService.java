/*
 * Declares the Retrofit endpoints for sign-up, sign-in, provider login, fetching, extending and
 * ending a token, and password reset. Each returns void and delivers its result asynchronously to
 * the final callback.
 */
package com.ellenor.allklips.common.remote.service;

import com.ellenor.allklips.common.auth.Credentials;
import com.ellenor.allklips.common.auth.LoginInfo;
import com.ellenor.allklips.common.auth.SignUpRequest;
import com.ellenor.allklips.common.auth.TokenInfo;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface AuthService {
  @POST("/auth/signup")
  public void signUp(@Body SignUpRequest requestBody, retrofit.Callback<LoginInfo> base);

  @POST("/auth/signin")
  public void signIn(@Body Credentials requestBody, retrofit.Callback<LoginInfo> base);

  /**
   * provider fills the path segment, so a provider of "x" posts to /auth/x/token, and options is
   * sent as the request body.
   */
  @POST("/auth/{provider}/token")
  public void loginWithProvider(@Path("provider") String provider, @Body Map<String, String> options, retrofit.Callback<LoginInfo> base);

  @GET("/auth/token")
  public void getToken(retrofit.Callback<TokenInfo> base);

  @GET("/auth/token/extend")
  public void extendToken(retrofit.Callback<TokenInfo> base);

  @GET("/auth/signout")
  public void signOut(retrofit.Callback<TokenInfo> base);
  
  /**
   * email is sent as a query parameter on a GET.
   */
  @GET("/auth/reset_password")
  public void resetPassword(@Query("email") String email, retrofit.Callback<Response> base);
}
