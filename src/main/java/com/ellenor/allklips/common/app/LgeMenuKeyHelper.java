/*
 * Decides whether a menu key press comes from an older device whose manufacturer string matches
 * the one checked here.
 */
package com.ellenor.allklips.common.app;

import android.os.Build;
import android.view.KeyEvent;

final class LgeMenuKeyHelper {
  static boolean isLgeMenuKey(int keyCode) {
    // Menu key pressed on an LGE device running API 16 or lower.
    return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN &&
        keyCode == KeyEvent.KEYCODE_MENU &&
        "LGE".equalsIgnoreCase(Build.MANUFACTURER);
  }
}
