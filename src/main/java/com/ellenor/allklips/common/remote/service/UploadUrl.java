/*
 * Gson reads the uploadUrl field of the response into url; MediaService.getUploadUrl delivers this
 * type.
 */
package com.ellenor.allklips.common.remote.service;

import com.google.gson.annotations.SerializedName;
import com.ellenor.allklips.common.annotation.TypeMarker;

@TypeMarker
public final class UploadUrl {
  @SerializedName("uploadUrl")
  public String url;
}
