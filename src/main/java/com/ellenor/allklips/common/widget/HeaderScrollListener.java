/*
 * Drives the quick-return toolbar and floating button from two sources. List drags reported by
 * PagerScrollController arrive in onListScrolled, and header scrolling from
 * QuickReturnHeaderScrollView arrives in the onScroll callbacks. Both share the hidden flag and
 * the distance counter, and both report to the optional scrollCallback. The button's translation
 * follows only the header offset. A header back at 0, like disable, restores everything through
 * reset.
 */
package com.ellenor.allklips.common.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ellenor.allklips.common.app.ScrollHost;

/**
 * Quick return for the tab screens. The floating button slides out as the header of the
 * QuickReturnHeaderScrollView scrolls away, and back in with it. The toolbar, through the scroll
 * callback, hides when the header is gone or a list is dragged on, and returns when the header or
 * a list is dragged back by more than the touch slop.
 */
public final class HeaderScrollListener extends PagerScrollController
        implements QuickReturnHeaderScrollView.OnHeaderScrollListener {
    /**
     * Receives the toolbar moves; may be null.
     */
    public ScrollHost.ScrollCallback scrollCallback;
    private final int touchSlop;
    private View floatingView;
    private boolean hidden;
    /**
     * Distance dragged in the current direction since the last change of the toolbar.
     */
    private int distance;

    public HeaderScrollListener(Activity activity) {
        // Slop is scaled for the activity's display and read once.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * The view (the "new klip" button) that slides out with the header.
     */
    public void attachView(View floatingView) {
        this.floatingView = floatingView;
    }

    @Override
    public void disable() {
        super.disable();
        reset();
    }

    @Override
    public void reset() {
        // Clears drag state and the button offset, then tells the callback the scroll stopped,
        // even when nothing was hidden.
        hidden = false;
        distance = 0;
        if (floatingView != null) {
            floatingView.setTranslationY(0);
        }
        if (scrollCallback != null) {
            scrollCallback.onScrollStopped();
        }
    }

    @Override
    protected void onListScrolled(int dy) {
        // Only a drag in the direction that changes the toolbar counts.
        if (hidden == dy > 0) {
            // dy > 0 binds before ==, so this resets when the drag runs the other way: upward
            // while hidden, or downward while shown.
            distance = 0;
            return;
        }
        // Example with a slop of 8: while shown, drags of dy 5 and 5 reach 10, which passes the
        // slop, so the toolbar hides and distance restarts at 0.
        distance += Math.abs(dy);
        if (distance > touchSlop && scrollCallback != null) {
            if (hidden) {
                scrollCallback.onScrolled(distance);
            } else {
                scrollCallback.onScrollStarted();
            }
            hidden = !hidden;
            distance = 0;
        }
    }

    @Override
    protected void onListScrollEnded() {
        if (scrollCallback != null) {
            scrollCallback.onScrollEnded();
        }
    }

    @Override
    public void onDragEnd() {
        onListScrollEnded();
    }

    @Override
    public void onScrollUp(int scrollY, int headerHeight) {
        if (scrollCallback != null) {
            // Passes the header's remaining visible height: header 200 and scrollY 50 report 150.
            scrollCallback.onScrolled(headerHeight - scrollY);
        }
    }

    @Override
    public void onScrollDown(int scrollY, int headerHeight) {
        // The header moving away marks the toolbar hidden, so a later list drag needs a downward
        // pull past the slop to show it again.
        hidden = true;
        if (scrollCallback != null) {
            scrollCallback.onScrollStarted();
        }
    }

    @Override
    public void onScrolled(int scrollY, int headerHeight) {
        if (floatingView != null && headerHeight > 0) {
            // Travel is the button's height plus any bottom margin, the distance it moves down at
            // full header scroll.
            int travel = floatingView.getHeight();
            ViewGroup.LayoutParams lp = floatingView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                travel += ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
            }
            // Translation scales with the header offset: height 56 and margin 16 give travel 72,
            // so header 200 and scrollY 100 give 72 * 100 / 200 = 36 px.
            floatingView.setTranslationY(travel * scrollY / (float) headerHeight);
        }
        // A header back at the top restores the toolbar and button through reset.
        if (scrollY == 0) {
            reset();
        }
    }
}
