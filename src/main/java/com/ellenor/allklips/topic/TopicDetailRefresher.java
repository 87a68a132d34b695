/*
 * Stateless shared callback that refreshes a TopicDetailFragment handed to it by a WeakHolder; the
 * held value must be that fragment type or the cast fails.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.common.util.WeakHolder;

final class TopicDetailRefresher implements WeakHolder.ValueCallback {
    private static final TopicDetailRefresher INSTANCE = new TopicDetailRefresher();

    private TopicDetailRefresher() {
    }

    public static WeakHolder.ValueCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object holdee) {
        ((TopicDetailFragment) holdee).refresh();
    }
}
