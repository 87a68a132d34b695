/*
 * Delays NewKlipFragment.loadImage until just before the image view draws, when it has a measured
 * size, then unregisters itself so it runs once.
 */
package com.ellenor.allklips.klip;

import android.net.Uri;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ellenor.allklips.common.util.Logger;

final class ImagePreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    final NewKlipFragment fragment;
    final ImageView imageView;
    final Uri uri;
    final int width;
    final int height;

    ImagePreDrawListener(NewKlipFragment fragment, ImageView imageView, Uri uri, int width, int height)
    {
        this.fragment = fragment;
        this.imageView = imageView;
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean onPreDraw()
    {
        // A width of 0 means the view has not been laid out yet; the load is skipped and only a
        // warning is logged.
        if(imageView.getWidth() > 0)
        {
            NewKlipFragment.loadImage(this.imageView, this.uri, this.width, this.height);
        }
        else
        {
            Logger.logWarning("image view is not measured until onPreDraw() invoked");
        }

        ViewTreeObserver observer = imageView.getViewTreeObserver();

        // Removing from an observer that is no longer alive throws IllegalStateException, hence
        // the check.
        if(observer.isAlive())
        {
            observer.removeOnPreDrawListener(this);
        }

        // Returning true lets the pending draw go ahead.
        return true;
    }
}
