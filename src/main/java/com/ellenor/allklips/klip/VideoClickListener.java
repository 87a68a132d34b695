/*
 * Starts the video for one pager play button's media. YouTube media play by id through
 * YoutubeIntents, and other video media open their url with an ACTION_VIEW intent.
 * MediaPagerAdapter builds instances through create and decides isYoutube with
 * MediaUtils.isYoutubeVideo.
 */
package com.ellenor.allklips.klip;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.YoutubeIntents;

final class VideoClickListener implements View.OnClickListener {

    private final MediaPagerAdapter adapter;

    private final boolean isYoutube;

    private final Media media;

    private VideoClickListener(MediaPagerAdapter adapter, boolean isYoutube, Media media) {
        this.adapter = adapter;
        this.isYoutube = isYoutube;
        this.media = media;
    }

    public static View.OnClickListener create(
            MediaPagerAdapter adapter, boolean isYoutube, Media media) {
        return new VideoClickListener(
                adapter,
                isYoutube,
                media);
    }

    @Override
    public final void onClick(View v) {
        if (isYoutube) {
            String youtubeId = media.uniqueId;
            // With an empty id the click does nothing.
            if (!StringUtils.isEmpty(youtubeId)) {
                try {
                    ActivityNavigator.startActivity(adapter.activity,
                            YoutubeIntents.createPlayIntent(adapter.activity, youtubeId));
                } catch (ActivityNotFoundException e) {
                    Logger.trackException(e);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://youtu.be/" + youtubeId));
                    adapter.activity.startActivity(Intent.createChooser(i, null));
                }
            }
        } else {
            // MediaPagerAdapter adds this listener to non-YouTube media only when the url is
            // non-empty.
            String videoUrl = media.url;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(videoUrl));

            ActivityNavigator.startActivity(adapter.activity, intent);
        }
    }
}
