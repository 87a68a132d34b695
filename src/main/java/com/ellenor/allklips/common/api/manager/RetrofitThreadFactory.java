/*
 * Single shared thread factory for ApiClient's HTTP pool; each thread is named Retrofit-Idle and
 * runs its task through PriorityRunnable at background priority.
 */
package com.ellenor.allklips.common.api.manager;

import java.util.concurrent.ThreadFactory;

final class RetrofitThreadFactory implements ThreadFactory {
    private static final RetrofitThreadFactory instance = new RetrofitThreadFactory();

    private RetrofitThreadFactory() {}

    @Override public final Thread newThread(Runnable runnable) {
        return new Thread(PriorityRunnable.wrap(runnable), "Retrofit-Idle");
    }

    public static RetrofitThreadFactory getInstance() {
        return instance;
    }
}
