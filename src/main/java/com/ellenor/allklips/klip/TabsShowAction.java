package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.util.WeakHolder;

/**
 * Stateless singleton that marks a HomeTabsFragment held by a WeakHolder as having its tabs
 * loaded.
 */
final class TabsShowAction implements WeakHolder.ValueCallback {
  private static final TabsShowAction INSTANCE = new TabsShowAction();

  private TabsShowAction() { }

  public static WeakHolder.ValueCallback get() {
    return INSTANCE;
  }

  @Override
  public final void accept(Object value) {
    ((HomeTabsFragment) value).setTabsLoaded(true);
  }
}
