/*
 * Handles the lookup of video data for a URL typed into the YouTube URL dialog. Both paths first
 * clear the loading state. A null result shows an error toast. Data is handed back under the
 * "videoData" key and committed, then the dialog is dismissed. An HTTP 400 marks the URL field as
 * invalid without tracking. Other errors show a toast and are tracked.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.ApiErrors;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

import java.net.HttpURLConnection;

final class FetchVideoInfoCallback implements ListCallback {
  final YouTubeUrlInputFragment fragment;

  FetchVideoInfoCallback(YouTubeUrlInputFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onSuccess(Object result) {
    VideoData data = (VideoData) result;
    fragment.setLoading(false);
    if (data == null) {
      ToastBuilder.showShortMessageRes(R.string.err_fetch_info_yt_url);
    } else {
      // The data must be committed before the dismiss call, so it is delivered before the dialog
      // goes away.
      fragment
        .addCallback("videoData", data)
        .commit();
      fragment.dismissAllowingStateLoss();
    }
  }

  @Override
  public final void onFailure(Object error) {
    Exception e = (Exception) error;
    fragment.setLoading(false);
    if (ApiErrors.getStatusCode(e) == HttpURLConnection.HTTP_BAD_REQUEST) {
      fragment.showUrlError();
    } else {
      ToastBuilder.showShortMessageRes(R.string.err_fetch_info_yt_url);
      Logger.trackException(e);
    }
  }

  @Override
  public final void onCancel() {
    CancelUtil.cancel(this);
  }
}
