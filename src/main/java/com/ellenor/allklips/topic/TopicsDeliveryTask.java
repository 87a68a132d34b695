/*
 * Runnable that hands a fixed array of topics to a callback as a list. Arrays.asList wraps the
 * array without copying it, so the list has a fixed size and any later changes to the array show
 * through it.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.topic.Topic;

import java.util.Arrays;

final class TopicsDeliveryTask implements Runnable {
    private final ListCallback callback;
    private final Topic[] topics;

    private TopicsDeliveryTask(ListCallback callback, Topic[] topics) {
        this.callback = callback;
        this.topics = topics;
    }

    public static Runnable create(ListCallback callback, Topic[] topics) {
        return new TopicsDeliveryTask(callback, topics);
    }

    @Override
    public final void run() {
        callback.onSuccess(Arrays.asList(this.topics));
    }
}
