/*
 * Wraps HeaderScrollView for the topic detail screen and adds one hook. The hook names the second
 * child as the scrolling content.
 */
package com.ellenor.allklips.topic;

import android.content.Context;
import android.util.AttributeSet;

import com.ellenor.allklips.common.widget.HeaderScrollView;

/**
 * Content of the topic detail: the topic's header (child 0) above the pager of its klip tabs
 * (child 1). The header scrolls away before the klip lists scroll.
 */
public class TopicDetailView extends HeaderScrollView {
    public TopicDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once after the first layout: from then on a downward drag goes to the klip lists
     * while they can still scroll up.
     */
    final void onLayoutReady() {
        // getChildAt returns null when there is no second child, so the layout must already hold
        // both children.
        setContent(getChildAt(1));
    }
}
