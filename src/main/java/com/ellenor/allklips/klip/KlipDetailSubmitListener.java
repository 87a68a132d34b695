package com.ellenor.allklips.klip;

import android.view.View;

/**
 * A click here reloads the activity's comments and submits nothing.
 */
final class KlipDetailSubmitListener implements View.OnClickListener {
  private final KlipDetailActivity activity;

  KlipDetailSubmitListener(KlipDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.loadComments();
  }
}
