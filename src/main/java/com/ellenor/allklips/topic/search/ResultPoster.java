/*
 * Runnable that reports an empty list as a successful result to the wrapped callback;
 * TopicSearchFragment.postResult posts it to the main handler.
 */
package com.ellenor.allklips.topic.search;

import com.ellenor.allklips.common.data.ListCallback;

import java.util.Collections;

final class ResultPoster implements Runnable {
    private final ListCallback callback;

    public static Runnable of(ListCallback callback) {
        return new ResultPoster(callback);
    }

    @Override
    public final void run() {
        callback.onSuccess(Collections.emptyList());
    }

    private ResultPoster(ListCallback callback) {
        this.callback = callback;
    }
}
