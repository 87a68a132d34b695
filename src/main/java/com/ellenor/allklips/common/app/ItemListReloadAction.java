/*
 * A stateless singleton callback that reloads the ItemListFragment passed as its holder.
 */
package com.ellenor.allklips.common.app;

import com.ellenor.allklips.common.util.WeakHolder;

final class ItemListReloadAction implements WeakHolder.ValueCallback {

  private static final ItemListReloadAction INSTANCE = new ItemListReloadAction();

  private ItemListReloadAction() {
    super();
  }

  public static WeakHolder.ValueCallback getInstance() {
    return INSTANCE;
  }

  @Override
  public final void accept(Object holder) {
    ((ItemListFragment) holder).reload();
  }
}
