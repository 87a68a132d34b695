/*
 * Forwards avatar and name clicks to the adapter, with the view's tag turned into a string by
 * ObjectUtils.toStringOrNull.
 */
package com.ellenor.allklips.klip;

import android.view.View;

import com.ellenor.allklips.common.util.ObjectUtils;

/**
 * The adapter's click listener for a comment's avatar and name: the clicked view carries the
 * comment author's id in its tag, and the adapter opens that profile.
 */
final class CommentAuthorClickListener implements View.OnClickListener {
  private final CommentAdapter adapter;

  /**
   * Built only through create, which returns it typed as a plain OnClickListener.
   */
  private CommentAuthorClickListener(CommentAdapter adapter) {
    this.adapter = adapter;
  }

  public static View.OnClickListener create(CommentAdapter adapter) {
    return new CommentAuthorClickListener(adapter);
  }

  @Override
  public final void onClick(View v) {
    adapter.openProfile(ObjectUtils.toStringOrNull(v.getTag()));
  }
}
