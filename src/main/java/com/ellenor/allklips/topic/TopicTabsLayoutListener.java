/*
 * One-shot layout listener that, after the next layout pass, removes itself and makes the
 * fragment's tab strip redraw its tabs.
 */
package com.ellenor.allklips.topic;

import android.view.ViewTreeObserver;

import com.ellenor.allklips.common.util.ViewUtils;

final class TopicTabsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TopicTabsBaseFragment fragment;

    TopicTabsLayoutListener(TopicTabsBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first so it runs once, not on every later layout pass.
        ViewUtils.removeLayoutListener(fragment.tabStrip.getViewTreeObserver(), this);
        fragment.tabStrip.notifyDataSetChanged();
    }
}
