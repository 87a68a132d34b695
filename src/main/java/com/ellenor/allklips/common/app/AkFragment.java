package com.ellenor.allklips.common.app;

import android.support.v4.app.Fragment;

import com.ellenor.allklips.common.util.CompositeRunnable;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * Base fragment that can defer actions until it is resumed. It also reports start and stop to
 * ApplicationStateMonitor.
 */
@Instrumented
public class AkFragment extends Fragment implements TraceFieldInterface {

    /**
     * Holds at most one runnable. Several deferred actions are merged into one CompositeRunnable.
     */
    private Runnable pendingAction;

    @Override
    public void onResume() {
        super.onResume();
        if (pendingAction != null) {
            pendingAction.run();
            // Cleared only after run() returns, so an action that throws stays queued for the next
            // resume.
            pendingAction = null;
        }
    }

    /**
     * Runs the specified action now if the fragment is resumed, otherwise
     * queues it until the next resume.
     */
    public final void runWhenResumed(Runnable action) {
        // A null action is ignored.
        if (action == null) {
            return;
        }
        if (this.isResumed()) {
            action.run();
        } else if (this.pendingAction != null) {
            // A new action is combined with the one already queued rather than replacing it.
            this.pendingAction = new CompositeRunnable(pendingAction, action);
        } else {
            this.pendingAction = action;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    /**
     * Called by the New Relic agent with the trace of the current interaction; no trace is kept.
     */
    @Override
    public void _nr_setTrace(Trace trace) {
    }
}
