/*
 * Opens ImageViewerActivity for one pager image's Media, started from the pager adapter's activity
 * through ActivityNavigator. MediaPagerAdapter builds instances through create, and only for pages
 * whose picture load was started.
 */
package com.ellenor.allklips.klip;

import android.view.View;

import com.ellenor.allklips.common.app.ImageViewerActivity;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.util.ActivityNavigator;

final class ImageClickListener implements View.OnClickListener {

    private final MediaPagerAdapter adapter;

    private final Media media;

    private ImageClickListener(MediaPagerAdapter adapter, Media media) {
        this.adapter = adapter;
        this.media = media;
    }

    public static View.OnClickListener create(
            MediaPagerAdapter adapter, Media media) {
        return new ImageClickListener(
                adapter,
                media);
    }

    @Override
    public final void onClick(View v) {
        // The adapter's activity is read at click time, not captured at creation.
        ActivityNavigator.startActivity(adapter.activity,
                ImageViewerActivity.createIntent(adapter.activity, media));
    }
}
