/*
 * Click handler for a featured klip card that opens the klip detail screen for the captured klip's
 * id, using the adapter's activity as the context.
 */
package com.ellenor.allklips.featured;

import android.view.View;

import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.ActivityNavigator;
import com.ellenor.allklips.klip.KlipDetailActivity;

final class KlipClickListener implements View.OnClickListener {
    private final FeaturedKlipAdapter adapter;
    private final Klip klip;

    KlipClickListener(FeaturedKlipAdapter adapter, Klip klip) {
        this.adapter = adapter;
        this.klip = klip;
    }

    @Override
    public final void onClick(View view) {
        // Taps that arrive while the activity is finishing are ignored, so no detail screen is
        // started from a closing one.
        if (!adapter.activity.isFinishing()) {
            ActivityNavigator.startActivity(adapter.activity, KlipDetailActivity.createIntentWithId(adapter.activity, klip.id));
        }
    }
}
