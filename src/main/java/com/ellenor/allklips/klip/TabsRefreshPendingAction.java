/*
 * WeakHolder receives the single shared instance from get and calls accept with the value it
 * holds. accept casts that value and sets its refresh-pending flag, so the instance itself carries
 * no state.
 */
package com.ellenor.allklips.klip;

import com.ellenor.allklips.common.util.WeakHolder;

/**
 * Stateless singleton that marks the tabs of a HomeTabsFragment held by a WeakHolder for a
 * refresh.
 */
final class TabsRefreshPendingAction implements WeakHolder.ValueCallback {
  private static final TabsRefreshPendingAction INSTANCE = new TabsRefreshPendingAction();

  private TabsRefreshPendingAction() { }

  public static WeakHolder.ValueCallback get() {
    return INSTANCE;
  }

  /**
   * A value of any type other than HomeTabsFragment makes this cast throw ClassCastException.
   */
  @Override
  public final void accept(Object value) {
    ((HomeTabsFragment) value).setRefreshPending(true);
  }
}
