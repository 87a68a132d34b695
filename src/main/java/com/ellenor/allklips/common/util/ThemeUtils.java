/*
 * Wraps Theme.resolveAttribute; passing true follows resource references to the final value.
 */
package com.ellenor.allklips.common.util;

import android.content.res.Resources;
import android.util.TypedValue;

public final class ThemeUtils {

  /**
   * The value of attr in the theme, with references resolved. An attribute the theme lacks gives
   * a TypedValue of TYPE_NULL, never null.
   */
  public static TypedValue resolveAttribute(Resources.Theme theme, int attr) {
    // A new TypedValue per call, so results are never shared between callers.
    TypedValue value = new TypedValue();
    theme.resolveAttribute(attr, value, true);
    return value;
  }
}
