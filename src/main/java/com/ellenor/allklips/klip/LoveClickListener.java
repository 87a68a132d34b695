/*
 * Forwards every click, whichever view it came from, to the detail activity's love toggle; the
 * listener holds the activity and nothing else.
 */
package com.ellenor.allklips.klip;

import android.view.View;

/**
 * Click handler that toggles the klip's love state.
 */
final class LoveClickListener implements View.OnClickListener {
  private final KlipDetailActivity activity;

  LoveClickListener(KlipDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.toggleLove();
  }
}
