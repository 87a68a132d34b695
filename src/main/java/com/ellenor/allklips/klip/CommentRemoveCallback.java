/*
 * Handles the result of deleting a comment. A success posts the removed comment, wrapped in a
 * CommentHolder, on the app-wide bus so that subscribers can drop it from their lists. A failure
 * is logged with tracking and shown as a short toast.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.klip.Comment;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

final class CommentRemoveCallback implements ListCallback {
  final CommentAdapter.DeleteConfirmCallback confirmCallback;

  CommentRemoveCallback(CommentAdapter.DeleteConfirmCallback confirmCallback) {
    this.confirmCallback = confirmCallback;
  }

  @Override
  public final void onSuccess(Object result) {
    Comment comment = (Comment) result;
    // The bus event carries the comment returned by the request rather than a locally held copy.
    AllKlipsApp.getBus().post(new CommentHolder(comment));
  }

  @Override
  public final void onFailure(Object error) {
    Logger.logDebugAndTrack("Failed to remove a comment", (Exception) error);
    ToastBuilder.showShortMessageRes(R.string.err_remove_comment);
  }

  @Override
  public final void onCancel() {
    CancelUtil.cancel(this);
  }
}
