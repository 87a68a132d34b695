package com.ellenor.allklips.topic.search;

import com.ellenor.allklips.common.holder.TextHolder;
import com.ellenor.allklips.common.util.WeakHolder;

final class SearchQueryApplier implements WeakHolder.ValueCallback {
    private final TextHolder event;

    @Override
    public final void accept(Object fragment) {
        // The query is set before updateQueryText and reload because both read it, and the loader
        // takes it at call time.
        TopicSearchFragment fmt = (TopicSearchFragment) fragment;
        fmt.query = event.text;
        fmt.updateQueryText();
        fmt.reload();
    }

    SearchQueryApplier(TextHolder event) {
        this.event = event;
    }
}
