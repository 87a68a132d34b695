package com.ellenor.allklips.common.util;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ellenor.allklips.common.api.ReportApi;
import com.ellenor.allklips.common.api.manager.ApiClient;

/**
 * Only onException() has an effect, and the three fields are read there alone.
 */
public final class ImageLoadListener implements RequestListener<String, GlideDrawable> {

  private String klipId;
  private String imageUrl;
  private String source;

  public ImageLoadListener(String klipId, String imageUrl, String source) {
    this.klipId = klipId;
    this.imageUrl = imageUrl;
    this.source = source;
  }

  @Override
  public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
    return false;
  }

  @Override
  public final boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                   boolean isFirstResource) {
    // Each onException() call sends one "img_err" report carrying the url, klip id and source.
    // onResourceReady(...) never reports.
    ApiClient.getService(ReportApi.class)
      .sendReport("img_err", imageUrl, klipId, source);
    return false;
  }
}
