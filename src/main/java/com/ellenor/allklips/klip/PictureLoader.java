/*
 * Loads one media's picture into a DynamicHeightImageView through Glide. Among the media's sizes
 * it chooses the one whose width is nearest the target, and it sets the view's height ratio before
 * the request. The constructor picks the first candidate, and load issues the request and returns
 * whether that picture has a url, which callers use for visibility. On failure, shouldSkipFailure
 * reports the url, drops that picture and calls load on the next nearest, so pictures shrinks with
 * each failure. With useTransition set, the bitmap goes through PictureTarget, which cross-fades
 * from the previous drawable or fades in a fresh first load.
 */
package com.ellenor.allklips.klip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.ellenor.allklips.common.api.ReportApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.model.klip.Media;
import com.ellenor.allklips.common.model.klip.PictureInfo;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.StringUtils;

import java.util.ArrayList;

public final class PictureLoader
        extends DefaultRequestListener {

    /**
     * Fixed height-to-width ratio for the view; 0 lets load derive it from the picture or fall
     * back to 9/16.
     */
    public double heightRatio = 0d;

    private Context context;

    private DynamicHeightImageView imageView;

    private int targetWidth;

    private PictureInfo bestPicture;

    private String klipId;

    private ArrayList<PictureInfo> pictures;

    /**
     * MediaPagerAdapter sets this to false to load a drawable directly, with no fade effects.
     */
    boolean useTransition = true;

    public PictureLoader(Context context, String klipId, Media media,
            DynamicHeightImageView imageView, int targWidth) {
        this.context = context;
        this.klipId = klipId;
        this.imageView = imageView;
        targetWidth = targWidth;

        // Without pictures, bestPicture and pictures both stay null, so load returns false and
        // shouldSkipFailure does nothing.
        if (media != null && !ArrayUtils.isEmpty(media.pictures)) {
            pictures = ArrayUtils.newArrayList(media.pictures);
            selectBestPicture();
        }
    }

    private void selectBestPicture() {
        bestPicture = MediaUtils.findClosestPicture(pictures, targetWidth);
    }

    public final boolean load() {
        if (bestPicture == null)
            return false;

        try {
            PictureInfo picture = bestPicture;

            boolean hasUrl = hasUrl(picture);
            // Only with a known width and height can the ratio come from the picture itself.
            boolean hasSize = picture != null && picture.width != 0 && picture.height != 0;
            if (hasUrl && hasSize) {
                double heightRatio = this.heightRatio;
                if (heightRatio == 0d) {
                    if (picture.width > 0d) {
                        // The + 0d forces floating division; e.g. 1000 by 500 gives 0.5.
                        heightRatio = ((picture.height + 0d) / picture.width + 0d);
                    } else {
                        heightRatio = 0d;
                    }
                }

                imageView.setHeightRatio(heightRatio);

                // The request never exceeds the picture's width, and the height follows the ratio
                // with at least 1 px; e.g. a target of 540, a 1000 px picture and ratio 0.5 give
                // 540 by 270.
                final int requestWidth = Math.min(targetWidth, picture.width);
                final int requestHeight = Math.max(1, (int) (heightRatio * requestWidth));

                DrawableTypeRequest<String> builder = Glide.with(context).load(picture.url);

                // PictureTarget also serves as listener, so its failures reach shouldSkipFailure;
                // the other branch passes this loader as listener.
                if (useTransition) {
                    PictureTarget target = new PictureTarget(imageView);
                    builder.asBitmap().centerCrop().override(requestWidth, requestHeight)
                            .listener(target).into(target);
                } else {
                    builder.override(requestWidth, requestHeight).dontAnimate()
                            .listener(this)
                            .into(new GlideDrawableImageViewTarget(imageView));
                }
            } else if (hasUrl) {
                // With an unknown size the ratio defaults to 9/16 = 0.5625, e.g. a target of 540
                // requests 540 by 303. No listener is attached on this path, so shouldSkipFailure
                // does not run for it.
                double heightRatio = this.heightRatio;
                if (heightRatio == 0d) {
                    heightRatio = 9d / 16d;
                }

                imageView.setHeightRatio(heightRatio);

                Glide.with(
                        context).load(picture.url).asBitmap().override(targetWidth, (int) (heightRatio * targetWidth))
                        .centerCrop().into(imageView);
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while building the request is logged and tracked, and a
            // collection is requested; the method then returns normally.
            Logger.logDebugAndTrack("KlipPictureLoader", e);
            System.gc();
        }

        // Reports true whenever the chosen picture has a url, before the request completes.
        return hasUrl(bestPicture);
    }

    private static boolean hasUrl(PictureInfo picture) {
        return picture != null && !StringUtils.isEmpty(picture.url);
    }

    @Override
    public final boolean shouldSkipFailure() {
        // Each failure removes the failed picture and reloads the next nearest; once none remain,
        // bestPicture is null and load returns false. Returning false leaves Glide's own failure
        // handling in place.
        if (bestPicture != null) {
            ApiClient.getService(ReportApi.class).sendReport("img_err", "klip", klipId,
                    bestPicture.url);
            pictures.remove(bestPicture);
            selectBestPicture();
            load();
        }
        return false;
    }

    /**
     * A bitmap target that also listens to its own request: the listener callback, which runs
     * first, records whether the target callback should fade.
     */
    private final class PictureTarget
            extends BitmapImageViewTarget
            implements RequestListener<String, Bitmap> {

        private boolean fadeIn;

        @Override
        public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            Drawable prevDrawable = getCurrentDrawable();
            // If the view already shows a drawable, such as a recycled row's earlier picture, the
            // new bitmap cross-fades from it over 150 ms. Otherwise it is set directly, with a 150
            // ms fade-in only for a fresh first load.
            if (prevDrawable != null) {
                Drawable drawable = new BitmapDrawable(getView().getResources(), resource);

                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
                        prevDrawable, drawable
                });
                transitionDrawable.setCrossFadeEnabled(true);
                transitionDrawable.startTransition(150);

                setDrawable(transitionDrawable);
            } else {
                if (fadeIn) {
                    View view = getView();
                    if (view != null) {
                        view.clearAnimation();
                        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                        animation.setDuration(150);
                        view.startAnimation(animation);
                    }
                }

                // Passing no animation leaves any fade to the code above.
                super.onResourceReady(resource, null);
            }
        }

        @Override
        public final boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                boolean isFromMemoryCache, boolean isFirstResource) {
            // fadeIn is true only for the first resource, when it does not come from the memory
            // cache.
            fadeIn = !isFromMemoryCache && isFirstResource;
            return false;
        }

        @Override
        public final boolean onException(Exception e, String model, Target<Bitmap> target,
                boolean isFirstResource) {
            return shouldSkipFailure();
        }

        PictureTarget(ImageView view) {
            super(view);
        }
    }
}
