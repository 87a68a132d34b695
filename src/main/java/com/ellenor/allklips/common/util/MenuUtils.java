/*
 * Null-safe helper for toggling a menu item's visibility by its id.
 */
package com.ellenor.allklips.common.util;

import android.view.Menu;
import android.view.MenuItem;

public final class MenuUtils {

  /**
   * Shows or hides the item; a menu without that item is left alone.
   */
  public static void setVisible(Menu menu, int itemId, boolean visible) {
    MenuItem item = menu.findItem(itemId);
    if (item != null) item.setVisible(visible);
  }
}
