/*
 * Callback that casts the object it is given to BaseTopicListFragment and calls onReloadRequested
 * on it, so the subclass's override decides how a refresh is handled.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.common.holder.LabeledFlag;
import com.ellenor.allklips.common.util.WeakHolder;

final class TopicRefreshCallback implements WeakHolder.ValueCallback {
    private final LabeledFlag event;

    TopicRefreshCallback(LabeledFlag event) {
        this.event = event;
    }

    @Override
    public final void accept(Object fragment) {
        ((BaseTopicListFragment)fragment).onReloadRequested();
    }
}
