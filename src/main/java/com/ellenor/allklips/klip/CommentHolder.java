package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.model.klip.Comment;

/**
 * Mutable holder. CommentRemoveAction reads comment only when it runs, so it uses the latest
 * assigned value.
 */
public final class CommentHolder {

  public Comment comment;

  public CommentHolder(Comment comment) {
    this.comment = comment;
  }
}
