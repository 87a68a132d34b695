/*
 * Builds a GET_CONTENT intent; the openable category restricts the picker to items that can be
 * opened as a stream.
 */
package com.ellenor.allklips.common.util;

import android.content.Intent;

public final class IntentUtils {

  /**
   * Lets the user pick one openable item of that MIME type, such as "image/*".
   */
  public static Intent createPickIntent(String mimeType) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType(mimeType);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    return intent;
  }
}
