/*
 * A scroll view and a direction are captured so that the full scroll can run later as a Runnable
 * rather than at once.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.common.widget.FullScrollView;

/**
 * Runnable that scrolls the view fully in the given direction.
 */
final class FullScrollTask implements Runnable {
    final CollapsibleTopicPickerDisplayFragment fragment;
    final FullScrollView view;
    /**
     * Passed unchanged to FullScrollView.fullScroll when run is called.
     */
    final int direction;

    FullScrollTask(CollapsibleTopicPickerDisplayFragment fragment, FullScrollView view, int direction) {
        this.fragment = fragment;
        this.view = view;
        this.direction = direction;
    }

    @Override
    public final void run() {
        // Any exception from the scroll is dropped so that run() never throws.
        try {
            view.fullScroll(direction);
        } catch (Exception ignored) {
        }
    }
}
