/*
 * Posts an IntHolder carrying a status code on the app bus; AuthManager.postStatus queues it on
 * the main handler, so the post happens on the main thread.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.holder.IntHolder;

final class PostEventRunnable implements Runnable {
    private final int code;

    private PostEventRunnable(int code) {
        this.code = code;
    }

    public static Runnable of(int code) {
        return new PostEventRunnable(code);
    }

    @Override public final void run() {
        AllKlipsApp.getBus().post(new IntHolder(code));
    }
}
