package com.ellenor.allklips.klip;

import android.view.View;

/**
 * Forwards like-button clicks, with the clicked view, to the adapter's static handler.
 */
final class CommentLikeClickListener implements View.OnClickListener {
  private final CommentAdapter adapter;

  private CommentLikeClickListener(CommentAdapter adapter) {
    this.adapter = adapter;
  }

  public static View.OnClickListener create(CommentAdapter adapter) {
    return new CommentLikeClickListener(adapter);
  }

  @Override
  public final void onClick(View v) {
    CommentAdapter.onLikeClick(adapter, v);
  }
}
