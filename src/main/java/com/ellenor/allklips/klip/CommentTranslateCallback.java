/*
 * Applies the result of one comment translation to its list row. On success the translate button
 * and progress are hidden and the translated text is shown. The translation is then appended to
 * the comment's translations array, and the adapter is told to redraw. On failure the button comes
 * back so the user can try again.
 */
package com.ellenor.allklips.klip;

import android.view.View;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.CancelUtil;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.klip.Comment;
import com.ellenor.allklips.common.model.klip.Translation;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ToastBuilder;

import java.util.Arrays;

/**
 * Result of translating one comment. The click listener carries the row views, the adapter and
 * the row position.
 */
final class CommentTranslateCallback implements ListCallback {
  final CommentAdapter.TranslateClickListener listener;

  CommentTranslateCallback(CommentAdapter.TranslateClickListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onSuccess(Object result) {
    Translation translation = (Translation) result;
    listener.holder.translateButton.setVisibility(View.GONE);
    listener.holder.translateProgress.setVisibility(View.GONE);
    listener.holder.translatedPanel.setVisibility(View.VISIBLE);
    listener.holder.translatedText.setText(translation.text);

    CommentAdapter outer = listener.outer;
    // The comment is looked up by the position saved in the listener, so the adapter's item order
    // must not change while the request runs.
    Comment comment = outer.getItem(listener.position);
    int count;
    Translation[] translations;
    // The translations array is grown by one each time. Null gives a new array of length 1 with
    // the slot at index 0. Two existing entries are copied into a length-3 array and the new one
    // goes at index 2.
    if (comment.translations == null) {
      count = 0;
      translations = new Translation[1];
    } else {
      count = comment.translations.length;
      translations = Arrays.copyOf(comment.translations, count + 1);
    }
    translations[count] = translation;
    comment.translations = translations;
    // The redraw lets rows rebuild from the updated translations array, not only from the views
    // changed above.
    outer.notifyDataSetChanged();
  }

  @Override
  public final void onFailure(Object error) {
    Logger.logErrorAndTrack("Failed to translate a comment", (Exception) error);
    listener.holder.translateButton.setVisibility(View.VISIBLE);
    listener.holder.translateProgress.setVisibility(View.GONE);

    ToastBuilder.showShortMessageRes(R.string.err_translate);
  }

  @Override
  public final void onCancel() {
    CancelUtil.cancel(this);
  }
}
