/*
 * Retrofit interface for a storage endpoint: deleteFile sends DELETE to /{id}, and uploadFile
 * posts a multipart file part to /new with a prefix query. Both deliver an UploadFile to the
 * callback asynchronously.
 */
package com.ellenor.allklips.common.api.service;

import com.ellenor.allklips.common.api.UploadFile;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

public interface StorageApi {
    @DELETE("/{id}")
    void deleteFile(@Path("id") String id, Callback<UploadFile> callback);

    @Multipart
    @POST("/new")
    void uploadFile(@Query("prefix") String prefix, @Part("file") TypedOutput dataFile, Callback<UploadFile> callback);
}
