/*
 * A callback run against an ItemListFragment holder to report a load failure as a toast.
 */
package com.ellenor.allklips.common.app;

import com.ellenor.allklips.common.util.ToastBuilder;
import com.ellenor.allklips.common.util.WeakHolder;

final class ItemListErrorAction implements WeakHolder.ValueCallback {
  private final Exception error;

  ItemListErrorAction(Exception e) {
    super();
    this.error = e;
  }

  @Override
  public final void accept(Object holder) {
    ItemListFragment self = (ItemListFragment) holder;
    // A fragment that is not visible is left alone, so neither its refresh indicator nor a toast
    // is touched.
    if (!self.isVisible()) {
      return;
    }
    self.setRefreshing(false);

    String msg;
    // A null error is shown with a fixed token-failure message instead of a null message.
    if (error == null) {
      msg = "Failed to obtain token";
    } else {
      msg = error.getMessage();
    }

    ToastBuilder.showMessage(msg);
  }
}
