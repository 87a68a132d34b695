/*
 * Handles the outcome of fetching video info for content shared into SendActivity. Success tracks
 * whether a video or only text was shared and starts a new klip with the URL and, when data
 * arrived, the video as media. Failure picks a toast message, 400 meaning an invalid URL and
 * anything else a general fetch error, then starts a new klip with the URL and no media.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;
import retrofit.client.Response;

final class VideoFetchCallback implements ListCallback
{
    final SendActivity activity;
    final String url;

    VideoFetchCallback(SendActivity activity, String url)
    {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onSuccess(Object result)
    {
        // A null result counts as text-only sharing rather than as a failure.
        VideoData data = (VideoData)result;

        // When the activity is finishing, a success result is dropped entirely, including the new
        // klip.
        if(!this.activity.isFinishing())
        {
            this.activity.hideProgress();

            MediaData media;

            if(data != null)
            {
                Analytics.getInstance().trackEvent("klip",
                                                   "sharedFromOtherApps",
                                                   "youtubeVideo");
                media = MediaData.fromVideo(data);
            }
            else
            {
                Analytics.getInstance().trackEvent("klip",
                                                   "sharedFromOtherApps",
                                                   "text");
                media = null;

                // Show error message
                ToastBuilder.showShortMessageRes(R.string.err_fetch_info_yt_url);
            }

            this.activity.startNewKlip(this.url, media);
        }
    }

    @Override
    public final void onFailure(Object error)
    {
        Exception ex = (Exception)error;

        if(!this.activity.isFinishing())
        {
            int message;

            if(ex instanceof RetrofitError)
            {
                // A RetrofitError has no response when the request never got an HTTP reply, such
                // as on a network error, hence the null check.
                Response source = ((RetrofitError)ex).getResponse();

                // Invalid YouTube ID/URL
                if(source != null && source.getStatus() == HttpURLConnection.HTTP_BAD_REQUEST)
                {
                    message = R.string.err_invalid_yt_url;
                }
                else
                {
                    message = R.string.err_fetch_info_yt_url;
                }
            }
            else
            {
                message = R.string.err_fetch_info_yt_url;
            }

            this.activity.hideProgress();

            ToastBuilder.showShortMessageRes(message);
        }

        // Tracking happens even while the activity is finishing.
        Logger.trackException(ex);

        // Start new klip
        this.activity.startNewKlip(this.url, null);
    }

    @Override
    public final void onCancel()
    {
        CancelUtil.cancel(this);
    }
}
