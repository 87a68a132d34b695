package com.ellenor.allklips.settings;

import android.os.SystemClock;
import android.preference.Preference;

import com.ellenor.allklips.common.app.BuildInfoAction;
import com.ellenor.allklips.common.app.RequestParams;

/**
 * Counts rapid taps on a preference and runs BuildInfoAction once a burst reaches count taps.
 */
final class ThrottledClickListener implements Preference.OnPreferenceClickListener
{
    private final RequestParams throttle;

    ThrottledClickListener(RequestParams throttle)
    {
        this.throttle = throttle;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        final long now = SystemClock.uptimeMillis();
        // A burst restarts if it has lasted longer than fromId ms or the previous tap is more than
        // toId ms old. With 3000/500/10, ten taps each under 500 ms apart and within 3 s trigger
        // the action.
        if(now - throttle.startTime > throttle.fromId ||
           now - throttle.endTime > throttle.toId) {
            throttle.endTime = now;
            throttle.startTime = now;
            throttle.retryCount = 1;
        } else if(++throttle.retryCount >= throttle.count) {
            // All state is cleared so the next tap starts a fresh burst.
            throttle.endTime = 0L;
            throttle.startTime = 0L;
            throttle.retryCount = 0;
            throttle.ifPresent(BuildInfoAction.getInstance());
        } else {
            throttle.endTime = now;
        }
        return true;
    }
}
