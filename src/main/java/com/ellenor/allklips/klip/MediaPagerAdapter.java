/*
 * Pages through a klip's media, one page for each media that has pictures, loading each picture
 * through PictureLoader without the fade transition. A page whose load was started gets an
 * ImageClickListener for the full-screen viewer. A playable video also shows a play button wired
 * to VideoClickListener. Both listeners read the package-private activity field, so it must stay
 * set for the adapter's life.
 */
package com.ellenor.allklips.klip;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.StringUtils;
import com.ellenor.allklips.common.util.ViewUtils;

import java.util.ArrayList;

public final class MediaPagerAdapter
        extends PagerAdapter {

    ArrayList<Media> medias;

    Activity activity;

    private int maxWidth;

    private String klipId;

    private LayoutInflater inflater;

    /**
     * Null entries and media without pictures are dropped here, so positions count only showable
     * media; e.g. a video without pictures followed by a photo gives one page. goodMedias itself
     * must not be null.
     */
    public MediaPagerAdapter(Activity activity, String klipId, Media[] goodMedias) {
        this.activity = activity;
        this.klipId = klipId;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Request width is the screen width capped at 1920 px, e.g. 2560 becomes 1920 and 1080
        // stays 1080.
        maxWidth = Math.min(displayMetrics.widthPixels, 1920);

        medias = new ArrayList<Media>();
        for (Media media : goodMedias) {
            if (media != null && !ArrayUtils.isEmpty(media.pictures)) {
                medias.add(media);
            }
        }
    }

    @Override
    public final int getCount() {
        return medias.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.pnl_image, container, false);

        DynamicHeightImageView photoLayout =
                ViewUtils.findViewById2(view, R.id.img_photo);

        Media media = medias.get(position);

        PictureLoader imageLoader = new PictureLoader(activity, klipId, media, photoLayout,
                maxWidth);
        // Without the transition, the loader targets the view with a drawable target and
        // dontAnimate.
        imageLoader.useTransition = false;
        final boolean bLoaded = imageLoader.load();
        if (bLoaded) {
            photoLayout.setOnClickListener(ImageClickListener.create(this, media));
        }

        final boolean bShouldPlay = MediaUtils.isYoutubeVideo(media) ||
                (media != null && media.type.equals("video")
                        && !StringUtils.isEmpty(media.url));
        if (bShouldPlay && bLoaded) {
            final boolean isYoutubeVideo = MediaUtils.isYoutubeVideo(media);
            View v = ViewUtils.setVisibility(view, R.id.btn_play_video, View.VISIBLE);
            // The null check covers a page layout that has no play button.
            if (v != null) {
                v.setOnClickListener(VideoClickListener.create(this, isYoutubeVideo, media));
            }
        }

        // The page must be added to the container before it is returned as the key.
        container.addView(view);
        view.setTag(position);

        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object viewObject) {
        container.removeView((View) viewObject);
    }
}
