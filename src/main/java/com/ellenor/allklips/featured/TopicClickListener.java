/*
 * Click handler for a tile in the plain topic panel that opens the topic detail screen for the
 * captured topic's id, using the adapter's activity as the context.
 */
package com.ellenor.allklips.featured;

import android.view.View;

import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.topic.FeaturedTopic;
import com.ellenor.allklips.topic.TopicDetailActivity;

final class TopicClickListener implements View.OnClickListener {
    private final FeaturedTopicAdapter adapter;
    private final FeaturedTopic topic;

    TopicClickListener(FeaturedTopicAdapter adapter, FeaturedTopic topic) {
        this.adapter = adapter;
        this.topic = topic;
    }

    @Override
    public final void onClick(View view) {
        // Taps that arrive while the activity is finishing are ignored, so no detail screen is
        // started from a closing one.
        if (!adapter.activity.isFinishing()) {
            ActivityNavigator.startActivity(adapter.activity, TopicDetailActivity.createIntent(adapter.activity, topic.id));
        }
    }
}
