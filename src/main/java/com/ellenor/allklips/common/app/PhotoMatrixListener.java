/*
 * Turns fullscreen on once the photo's display rectangle changes after the first report. The first
 * callback only stores a copy of the rectangle. Each later, different rectangle updates that copy
 * in place and enables fullscreen if it is off. Nothing here turns fullscreen off.
 */
package com.ellenor.allklips.common.app;

import android.graphics.RectF;

import uk.co.senab.photoview.PhotoViewAttacher;

final class PhotoMatrixListener implements PhotoViewAttacher.OnMatrixChangedListener {
    final ImageViewerActivity activity;
    private RectF lastRect;

    PhotoMatrixListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMatrixChanged(RectF rect) {
        if (lastRect == null) {
            lastRect = new RectF(rect);
        } else {
            if (!lastRect.equals(rect)) {
                lastRect.set(rect);
                if (!activity.fullscreenController.enabled) {
                    activity.fullscreenController.setEnabled(true);
                }
            }
        }
    }
}
