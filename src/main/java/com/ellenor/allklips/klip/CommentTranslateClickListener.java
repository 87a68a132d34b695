/*
 * Forwards clicks on a comment's translate control to CommentAdapter.onTranslateClick, along with
 * the adapter and the clicked view. Instances come only from create.
 */
package com.ellenor.allklips.klip;

import android.view.View;

final class CommentTranslateClickListener implements View.OnClickListener {
  private final CommentAdapter adapter;

  private CommentTranslateClickListener(CommentAdapter adapter) {
    this.adapter = adapter;
  }

  public static View.OnClickListener create(CommentAdapter adapter) {
    return new CommentTranslateClickListener(adapter);
  }

  @Override
  public final void onClick(View v) {
    CommentAdapter.onTranslateClick(adapter, v);
  }
}
