package com.ellenor.allklips.common.app;

final class ImageLoadListener implements com.bumptech.glide.g.f {
    final ImageViewerActivity activity;

    ImageLoadListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean a(Object resource, boolean isFirstResource, boolean isMemoryCache) {
        com.bumptech.glide.d.d.b.b_2 argResource = (com.bumptech.glide.d.d.b.b_2) resource;
        activity.onImageReady();
        activity.setLoading(false);
        // onGifLoaded runs only for resources of this narrower type.
        if (argResource instanceof com.bumptech.glide.d.d.d.b_2) {
            activity.onGifLoaded();
        }
        // The options menu is rebuilt after the size is reported, so it reflects the loaded image.
        activity.updateImageSize(argResource.getIntrinsicWidth(), argResource.getIntrinsicHeight());
        activity.supportInvalidateOptionsMenu();
        return false;
    }

    @Override
    public final boolean h_() {
        // On this path only the loading state is cleared.
        activity.setLoading(false);
        return false;
    }
}
