/*
 * Single shared callback that asks whatever AbsTopicListFragment it is given to refresh. It holds
 * no state, so getInstance always returns the same object.
 */
package com.ellenor.allklips.profile;

import com.ellenor.allklips.common.util.WeakHolder;

final class TopicListRefreshCallback implements WeakHolder.ValueCallback {
    // singleton
    private static final TopicListRefreshCallback INSTANCE = new TopicListRefreshCallback();

    private TopicListRefreshCallback() {
    }

    public static WeakHolder.ValueCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object value) {
        ((AbsTopicListFragment) value).refresh();
    }
}
