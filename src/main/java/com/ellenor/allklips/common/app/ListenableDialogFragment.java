package com.ellenor.allklips.common.app;

/**
 * Dialog fragment that reports its result to a listener.
 */
public abstract class ListenableDialogFragment extends AkDialogFragment {

    /**
     * Created lazily and null until a listener is set or a result is built.
     */
    private ActionResult callbacks;

    private void ensureCallbacks() {
        if (this.callbacks == null) {
            this.callbacks = new ActionResult();
        }
    }

    /**
     * Specifies the listener for the tracked events.
     */
    public final void setListener(TrackingListener listener) {
        this.ensureCallbacks();
        this.callbacks.listener = listener;
    }

    /**
     * Cancels the pending result, if any.
     */
    public final void dispatchResult() {
        // Does nothing if no listener or result was ever set up.
        if (this.callbacks != null) {
            this.callbacks.cancel();
        }
    }

    protected final ActionResult.ActionResultBuilder getCallbackBuilder() {
        this.ensureCallbacks();
        return this.callbacks.builder();
    }

    public final ActionResult.ActionResultBuilder addCallback(String key, Object value) {
        return this.getCallbackBuilder().put(key, value);
    }
}
