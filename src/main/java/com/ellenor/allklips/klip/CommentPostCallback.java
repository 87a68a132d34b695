/*
 * Handles the server's answer to posting a comment from the klip detail screen. On success it
 * re-enables the send button, clears the input, appends the new comment and hides the input. On
 * failure it records the exception, re-enables the button and shows a toast. A 403 swaps the
 * message for a no-permission one and also hides the input. UI work is skipped once the activity
 * is finishing, but a failure is recorded before that check, so it is tracked even then.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.api.ApiErrors;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.klip.Comment;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

import java.net.HttpURLConnection;

final class CommentPostCallback implements ListCallback {
  final KlipDetailActivity activity;

  CommentPostCallback(KlipDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(Object result) {
    Comment comment = (Comment) result;
    // The comment is cast before this check, so a result that is not a Comment throws even when
    // the activity is closing.
    if (activity.isFinishing()) {
      return;
    }
    activity.sendCommentButton.setEnabled(true);
    activity.commentInput.setText("");
    KlipDetailActivity.appendComment(activity, comment);
    activity.hideCommentInput();
  }

  @Override
  public final void onFailure(Object error) {
    Exception e = (Exception) error;
    Logger.trackException(e);
    if (activity.isFinishing()) {
      return;
    }

    activity.sendCommentButton.setEnabled(true);
    int msgId = R.string.err_post_comment;
    // Only an HTTP 403 changes the outcome; every other status keeps the generic post-comment
    // message and leaves the input open.
    if (ApiErrors.getStatusCode(e) == HttpURLConnection.HTTP_FORBIDDEN) {
      msgId = R.string.err_no_write_permission;
      activity.hideCommentInput();
    }
    ToastBuilder.showShortMessageRes(msgId);
  }

  @Override
  public final void onCancel() {
    CancelUtil.cancel(this);
  }
}
