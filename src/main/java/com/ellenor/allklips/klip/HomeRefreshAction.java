/*
 * Stateless singleton WeakHolder callback that casts the held value to HomeFragment and calls
 * refresh. Any other type throws ClassCastException.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.util.WeakHolder;

final class HomeRefreshAction implements WeakHolder.ValueCallback {
  private static final HomeRefreshAction INSTANCE = new HomeRefreshAction();

  private HomeRefreshAction() { }

  public static WeakHolder.ValueCallback get() {
    return INSTANCE;
  }

  @Override
  public final void accept(Object value) {
    ((HomeFragment) value).refresh();
  }
}
