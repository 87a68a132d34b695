/*
 * Glide listener that reports the end of an image load to the viewer activity. On success it
 * clears the loading state, flags GIFs, passes the drawable's intrinsic width and height, and
 * rebuilds the options menu. On failure it only clears the loading state.
 */
package com.ellenor.allklips.common.app;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class ImageLoadListener implements RequestListener<Object, GlideDrawable> {
    final ImageViewerActivity activity;

    ImageLoadListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
            boolean isFromMemoryCache, boolean isFirstResource) {
        activity.onImageReady();
        activity.setLoading(false);
        if (resource instanceof GifDrawable) {
            activity.onGifLoaded();
        }
        activity.updateImageSize(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
        activity.supportInvalidateOptionsMenu();
        // Returning false lets Glide go on to put the resource into its target as usual.
        return false;
    }

    @Override
    public final boolean onException(Exception e, Object model, Target<GlideDrawable> target,
            boolean isFirstResource) {
        activity.setLoading(false);
        return false;
    }
}
