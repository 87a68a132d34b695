/*
 * Forwards every click to loadComments on the activity it was built with, so one instance can
 * serve any retry view.
 */
package com.ellenor.allklips.klip;

import android.view.View;

/**
 * A click here reloads the activity's comments.
 */
final class CommentRetryClickListener implements View.OnClickListener {
  private final KlipDetailActivity activity;

  CommentRetryClickListener(KlipDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.loadComments();
  }
}
