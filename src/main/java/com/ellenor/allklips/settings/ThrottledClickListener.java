package com.ellenor.allklips.settings;

import android.os.SystemClock;
import android.preference.Preference;

import com.ellenor.allklips.common.app.BuildInfoAction;
import com.ellenor.allklips.common.app.TapCounter;

/**
 * Counts rapid taps on a preference and runs BuildInfoAction once a burst reaches count taps.
 */
final class ThrottledClickListener implements Preference.OnPreferenceClickListener
{
    private final TapCounter throttle;

    ThrottledClickListener(TapCounter throttle)
    {
        this.throttle = throttle;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        final long now = SystemClock.uptimeMillis();
        // A burst restarts if it has lasted longer than burstMillis or the previous tap is more than
        // gapMillis old. With 3000/500/10, ten taps each under 500 ms apart and within 3 s trigger
        // the action.
        if(now - throttle.startTime > throttle.burstMillis ||
           now - throttle.lastTapTime > throttle.gapMillis) {
            throttle.lastTapTime = now;
            throttle.startTime = now;
            throttle.taps = 1;
        } else if(++throttle.taps >= throttle.count) {
            // All state is cleared so the next tap starts a fresh burst.
            throttle.lastTapTime = 0L;
            throttle.startTime = 0L;
            throttle.taps = 0;
            throttle.ifPresent(BuildInfoAction.getInstance());
        } else {
            throttle.lastTapTime = now;
        }
        return true;
    }
}
