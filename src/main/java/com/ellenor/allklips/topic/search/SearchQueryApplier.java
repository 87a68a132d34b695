/*
 * Applies a posted search query to a TopicSearchFragment. It is built with the query event, then
 * receives the fragment as a plain Object, casts it, stores the text and refreshes both the shown
 * query and the list.
 */
package com.ellenor.allklips.topic.search;

import com.ellenor.allklips.common.holder.TextHolder;
import com.ellenor.allklips.common.util.WeakHolder;

final class SearchQueryApplier implements WeakHolder.ValueCallback {
    private final TextHolder event;

    @Override
    public final void accept(Object fragment) {
        // The query is set before updateQueryText and reload because both read it, and the loader
        // takes it at call time.
        TopicSearchFragment searchFragment = (TopicSearchFragment) fragment;
        searchFragment.query = event.text;
        searchFragment.updateQueryText();
        searchFragment.reload();
    }

    SearchQueryApplier(TextHolder event) {
        this.event = event;
    }
}
