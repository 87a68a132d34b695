/*
 * Stateless singleton callback for a WeakHolder. It casts the held value to ExploreFragment and
 * refreshes it, so any other value type throws ClassCastException.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.util.WeakHolder;

final class ExploreRefreshAction implements WeakHolder.ValueCallback {
  private static final ExploreRefreshAction INSTANCE = new ExploreRefreshAction();

  private ExploreRefreshAction() { }

  public static WeakHolder.ValueCallback get() {
    return INSTANCE;
  }

  @Override
  public final void accept(Object value) {
    ((ExploreFragment) value).refresh();
  }
}
