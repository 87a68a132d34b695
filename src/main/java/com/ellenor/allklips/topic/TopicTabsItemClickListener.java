/*
 * Item click handler for the topic tabs screen that toggles the tapped topic's subscription:
 * followed topics are unfollowed and the rest are followed. The activity's progress view shows
 * until the matching callback hides it. Items that are not Topic instances are ignored.
 */
package com.ellenor.allklips.topic;

import android.view.View;

import com.ellenor.allklips.common.app.ItemListDelegatorFragment;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.model.topic.Topic;

final class TopicTabsItemClickListener implements ItemListDelegatorFragment.ItemClickListener {
    private final TopicTabsActivity activity;

    TopicTabsItemClickListener(TopicTabsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(Object item, View view, int position, long id) {
        if (item instanceof Topic) {
            Topic topic = (Topic) item;

            String topicId = MinimalTopic.valueOf(topic).getId();

            AuthManager authManager = AuthManager.getInstance();
            if (authManager.isSubscribed(topicId)) {
                activity.setLoading(true);
                authManager.unsubscribe(topicId, new TopicTabsUnfollowCallback(activity));
            } else {
                activity.setLoading(true);
                authManager.subscribe(topicId, new TopicTabsFollowCallback(activity));
            }
        }
    }
}
