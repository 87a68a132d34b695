/*
 * Enables the comment send button while the input holds any text and disables it when the input is
 * empty. Only afterTextChanged does any work, and whitespace-only text still counts as non-empty.
 */
package com.ellenor.allklips.klip;

import android.text.Editable;
import android.text.TextWatcher;

final class KlipCommentTextWatcher implements TextWatcher {
  final KlipDetailActivity activity;

  KlipCommentTextWatcher(KlipDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) { }

  @Override
  public final void afterTextChanged(Editable s) {
    if (s == null || s.length() == 0) {
      activity.sendCommentButton.setEnabled(false);
    } else {
      activity.sendCommentButton.setEnabled(true);
    }
  }
}
