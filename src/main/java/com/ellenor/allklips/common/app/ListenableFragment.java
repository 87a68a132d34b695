/*
 * Fragment base holding a lazily created ActionResult, so setListener can attach a tracking
 * listener before any result exists.
 */
package com.ellenor.allklips.common.app;

public abstract class ListenableFragment extends ResultForwardFragment {

    public ActionResult callbacks;

    public final void ensureCallbacks() {
        if (this.callbacks == null) {
            this.callbacks = new ActionResult();
        }
    }

    public final void setListener(TrackingListener listener) {
        ensureCallbacks();
        this.callbacks.listener = listener;
    }
}
