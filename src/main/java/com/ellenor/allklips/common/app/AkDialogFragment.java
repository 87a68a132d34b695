/*
 * Base dialog fragment that builds an AppCompatDialog with the fragment's theme. It reports its
 * start and stop to New Relic's ApplicationStateMonitor through the same activityStarted and
 * activityStopped hooks an activity uses.
 */
package com.ellenor.allklips.common.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialog;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class AkDialogFragment extends DialogFragment implements TraceFieldInterface {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme returns the style set on this fragment, so subclasses that call setStyle get
        // that theme here.
        return new AppCompatDialog(this.getActivity(), this.getTheme());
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
