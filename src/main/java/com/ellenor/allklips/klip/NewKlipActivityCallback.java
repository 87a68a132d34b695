package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.app.TrackingListener;

import java.util.Map;

/**
 * Ignores the event code and params. Every tracked event just calls NewKlipActivity.finishIfNeeded
 * with the activity.
 */
final class NewKlipActivityCallback implements TrackingListener
{
    private final NewKlipActivity activity;

    NewKlipActivityCallback(NewKlipActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onTrackEvent(int event, Map<String, ?> params)
    {
        NewKlipActivity.finishIfNeeded(this.activity);
    }
}
