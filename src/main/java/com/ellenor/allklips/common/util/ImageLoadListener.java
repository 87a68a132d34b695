package com.ellenor.allklips.common.util;

import com.ellenor.allklips.common.api.ReportApi;
import com.ellenor.allklips.common.network.ApiClient;

/**
 * Only h_() has an effect, and the three fields are read there alone.
 */
public final class ImageLoadListener implements com.bumptech.glide.g.f {

  private String klipId;
  private String imageUrl;
  private String source;

  public ImageLoadListener(String klipId, String imageUrl, String source) {
    this.klipId = klipId;
    this.imageUrl = imageUrl;
    this.source = source;
  }

  @Override
  public final boolean a(Object resource, boolean isFirstResource, boolean isMemoryCache) {
    return false;
  }

  @Override
  public final boolean h_() {
    // Each h_() call sends one "img_err" report carrying the url, klip id and source. a(...) never
    // reports.
    ApiClient.getService(ReportApi.class)
      .sendReport("img_err", imageUrl, klipId, source);
    return false;
  }
}
