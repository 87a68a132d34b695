/*
 * Forwards every click to showCommentInput on the activity it was built with, with no check on
 * that activity's state.
 */
package com.ellenor.allklips.klip;

import android.view.View;

/**
 * Click handler that opens the activity's comment input.
 */
final class CommentInputClickListener implements View.OnClickListener {
  private final KlipDetailActivity activity;

  CommentInputClickListener(KlipDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.showCommentInput();
  }
}
