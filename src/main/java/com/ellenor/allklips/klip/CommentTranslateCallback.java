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
 * Result of translating one comment. The holder carries the row views, the adapter and the row
 * position.
 */
final class CommentTranslateCallback implements ListCallback {
  final CommentAdapter.TranslateClickListener holder;

  CommentTranslateCallback(CommentAdapter.TranslateClickListener holder) {
    this.holder = holder;
  }

  @Override
  public final void onSuccess(Object result) {
    Translation translation = (Translation) result;
    // On success the button and spinner give way to the translated text.
    holder.holder.translateButton.setVisibility(View.GONE);
    holder.holder.translateProgress.setVisibility(View.GONE);
    holder.holder.translatedPanel.setVisibility(View.VISIBLE);
    holder.holder.translatedText.setText(translation.text);

    // The translation is also appended to the comment so a rebind keeps it. A null array becomes
    // one element; two stored translations grow to three.
    CommentAdapter outer = holder.outer;
    Comment comment = outer.getItem(holder.position);
    int count;
    Translation[] translations;
    if (comment.translations == null) {
      count = 0;
      translations = new Translation[1];
    } else {
      count = comment.translations.length;
      translations = Arrays.copyOf(comment.translations, count + 1);
    }
    translations[count] = translation;
    comment.translations = translations;
    outer.notifyDataSetChanged();
  }

  @Override
  public final void onFailure(Object error) {
    Logger.logErrorAndTrack("Failed to translate a comment", (Exception) error);
    // On failure the button comes back so the user can retry.
    holder.holder.translateButton.setVisibility(View.VISIBLE);
    holder.holder.translateProgress.setVisibility(View.GONE);

    ToastBuilder.showShortMessageRes(R.string.err_translate);
  }

  @Override
  public final void onCancel() {
    CancelUtil.cancel(this);
  }
}
