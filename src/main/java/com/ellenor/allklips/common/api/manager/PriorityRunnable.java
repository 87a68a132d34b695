/*
 * Lowers the running thread to Android's background priority before running the delegate, so HTTP
 * worker threads yield CPU to the UI thread.
 */
package com.ellenor.allklips.common.api.manager;

import android.os.Process;

final class PriorityRunnable implements Runnable {
    private final Runnable delegate;

    private PriorityRunnable(Runnable delegate) {
        this.delegate = delegate;
    }

    public static Runnable wrap(Runnable delegate) {
        return new PriorityRunnable(delegate);
    }

    @Override public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        delegate.run();
    }
}
