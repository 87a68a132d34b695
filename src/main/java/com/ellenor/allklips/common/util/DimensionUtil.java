/*
 * Static helpers that read display metrics and strings from the AllKlipsApp instance, plus the
 * fixed page size.
 */
package com.ellenor.allklips.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ellenor.allklips.AllKlipsApp;

/**
 * Sizes and strings taken from the application's resources.
 */
public final class DimensionUtil {

  /**
   * Number of items asked for per page by the list screens.
   */
  private static final int PAGE_SIZE = 24;

  public static float dpToPx(float dp, Context context) {
    // Scales by the display density, so 16 dp at density 2.0 gives 32 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics());
  }

  public static DisplayMetrics getDisplayMetrics() {
    return AllKlipsApp.getInstance().getResources().getDisplayMetrics();
  }

  public static int getPageSize() {
    return PAGE_SIZE;
  }

  /**
   * The screen height in pixels.
   */
  public static int getScreenHeight() {
    return getDisplayMetrics().heightPixels;
  }

  /**
   * The string resource resId, formatted with args.
   */
  public static String getString(int resId, Object... args) {
    // Uses the application context, so no activity is needed; args are applied as format
    // arguments.
    return AllKlipsApp.getInstance().getString(resId, args);
  }
}
