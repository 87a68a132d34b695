/*
 * Layout listener that compares the activity's content height between layout passes and, when it
 * has shrunk, scrolls the scroll panel of the fragment in the content container to its bottom.
 */
package com.ellenor.allklips.welcome;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.util.ViewUtils;

final class KeyboardScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final WelcomeActivity activity;
    final View contentView;
    /**
     * Height from the previous layout pass; 0 means none seen yet, so the first pass never
     * scrolls.
     */
    int lastHeight;

    KeyboardScrollListener(WelcomeActivity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        this.lastHeight = 0;
    }

    @Override
    public final void onGlobalLayout() {
        int height = contentView.getHeight();

        // The content got shorter: keep the bottom of the scroll panel in view
        if(lastHeight != 0 && lastHeight > height) {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.pnl_content);
            if(f != null) {
                // Skipped when the fragment's view holds no scroll panel.
                ScrollView scrollPanel = ViewUtils.findViewById2(f.getView(), R.id.pnl_scroll);
                if (scrollPanel != null)
                    scrollPanel.fullScroll(View.FOCUS_DOWN);
            }
        }

        // Recorded on every pass so each shrink is measured against the latest height, e.g. 800
        // then 500 scrolls once, and a further 500 does not scroll again.
        lastHeight = height;
    }
}
