/*
 * Runnable that reports success with null data to its callback. LocalTopicFragment posts it to the
 * main handler to answer a request for more topics.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.common.data.ListCallback;

final class NullDeliveryTask implements Runnable {
    private final ListCallback callback;

    private NullDeliveryTask(ListCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(ListCallback callback) {
        return new NullDeliveryTask(callback);
    }

    @Override
    public final void run() {
        callback.onSuccess(null);
    }
}
