/*
 * Layout listener that tells the fragment's contentView its layout is ready.
 */
package com.ellenor.allklips.topic;

import android.view.ViewTreeObserver;

import com.ellenor.allklips.common.util.ViewUtils;

final class TopicDetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TopicDetailFragment fragment;

    TopicDetailLayoutListener(TopicDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        // Runs only once, after the first layout pass
        ViewUtils.removeLayoutListener(fragment.contentView.getViewTreeObserver(), this);
        // The listener is removed before the call, so a layout pass started by onLayoutReady does
        // not run it again.
        fragment.contentView.onLayoutReady();
    }
}
