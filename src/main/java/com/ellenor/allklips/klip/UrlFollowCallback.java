/*
 * Follows a URL through redirects until it yields a YouTube video id, then asks the fragment to
 * fetch that video's info. Each AsyncLoader.load result is the next URL, and the same callback is
 * reused for every step, so followCount and lastUrl carry across steps. A blank or unchanged URL,
 * a load failure, or more than 10 extra steps ends in showUrlError.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.util.AsyncLoader;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.StringUtils;

final class UrlFollowCallback implements ListCallback
{
    final YouTubeUrlInputFragment fragment;

    final String initialUrl;
    private String lastUrl;

    /**
     * Counts the extra loads started from onSuccess; results arriving with this at 10 are
     * rejected, so at most 10 redirects are followed after the first result.
     */
    private int followCount;

    UrlFollowCallback(YouTubeUrlInputFragment fragment, String url)
    {
        this.fragment = fragment;
        this.initialUrl = url;
        this.lastUrl = this.initialUrl;
    }

    @Override
    public final void onSuccess(Object result)
    {
        String nextUrl = (String)result;

        // Once the URL dialog is gone, late results are dropped without any UI change.
        if(!this.fragment.isDialogShowing())
        {
            return;
        }

        Logger.logDebug("Followed: from " + this.lastUrl + " to " + nextUrl);

        // Short URLs may need to be followed again
        if(!StringUtils.isBlank(nextUrl) && !this.lastUrl.equals(nextUrl))
        {
            String videoId = MediaUtils.extractYoutubeId(nextUrl);

            if(StringUtils.isBlank(videoId))
            {
                if(this.followCount >= 10)
                {
                    // Too many follow steps... we assume this is a wrong URL
                    this.fragment.showUrlError();
                    Logger.logWarning("Too many follow steps: initial=" + this.initialUrl + ", last=" + nextUrl);
                }
                else
                {
                    // Keep last URL for logging
                    this.lastUrl = nextUrl;
                    ++this.followCount;

                    // The same instance is passed again so the next result comes back here with
                    // the updated count.
                    AsyncLoader.load(nextUrl, this);
                }
            }
            else
            {
                this.fragment.fetchVideoInfo(videoId);
            }
        }
        else
        {
            this.fragment.showUrlError();
        }
    }

    @Override
    public final void onFailure(Object error)
    {
        Exception ex = (Exception)error;

        // The error is shown only while the dialog is up, but the exception is tracked either way.
        if(this.fragment.isDialogShowing())
        {
            this.fragment.showUrlError();
        }

        Logger.trackException(ex);
    }

    @Override
    public final void onCancel()
    {
        CancelUtil.cancel(this);
    }
}
