/*
 * Stateless shared callback that rebinds the header of a TopicTabsBaseFragment held by a
 * WeakHolder, using the fragment's current root view; the held value must be that fragment type.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.common.util.WeakHolder;

final class TopicTabsHeaderRefresher implements WeakHolder.ValueCallback {
    private static final TopicTabsHeaderRefresher INSTANCE = new TopicTabsHeaderRefresher();

    private TopicTabsHeaderRefresher() {
    }

    public static WeakHolder.ValueCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void accept(Object holdee) {
        TopicTabsBaseFragment fragment = (TopicTabsBaseFragment) holdee;
        fragment.bindHeader(fragment.getView());
    }
}
