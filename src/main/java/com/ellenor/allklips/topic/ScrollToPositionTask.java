package com.ellenor.allklips.topic;

import com.ellenor.allklips.common.widget.FullScrollView;

/**
 * Runnable that scrolls the view to the given index.
 */
final class ScrollToPositionTask implements Runnable {
    final CollapsibleTopicPickerDisplayFragment fragment;
    final FullScrollView view;
    final int index;

    ScrollToPositionTask(CollapsibleTopicPickerDisplayFragment fragment, FullScrollView view, int index) {
        this.fragment = fragment;
        this.view = view;
        this.index = index;
    }

    @Override
    public final void run() {
        // Any exception from the scroll is dropped so that run() never throws.
        try {
            view.fullScroll(index);
        } catch (Exception ignored) {
        }
    }
}
