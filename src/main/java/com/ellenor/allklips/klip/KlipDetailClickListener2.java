package com.ellenor.allklips.klip;

import android.view.View;

/**
 * Click handler that opens the activity's comment input.
 */
final class KlipDetailClickListener2 implements View.OnClickListener {
  private final KlipDetailActivity activity;

  KlipDetailClickListener2(KlipDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.showCommentInput();
  }
}
