/*
 * Declares three POST endpoints that send feedback messages, batches of report records and spam
 * reports. Each sends its data as the request body and passes the raw Response back.
 */
package com.ellenor.allklips.common.remote.service;

import com.ellenor.allklips.common.model.MessageData;
import com.ellenor.allklips.common.model.RecordBatch;
import com.ellenor.allklips.common.model.TypedTarget;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

public interface FeedbackService {
  @POST("/api/feedback")
  public void sendFeedback(@Body MessageData msgData, Callback<Response> base);
  
  @POST("/api/reports")
  public void sendReport(@Body RecordBatch records, Callback<Response> base);
  
  @POST("/api/spam")
  public void sendSpamReport(@Body TypedTarget logData, Callback<Response> base);
}
