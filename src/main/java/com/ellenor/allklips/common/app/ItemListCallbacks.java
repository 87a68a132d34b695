/*
 * Connects a PagedLoader's load lifecycle to an ItemListFragment: start shows the loading state,
 * finish hides it, and an error is passed to showError.
 */
package com.ellenor.allklips.common.app;

import com.ellenor.allklips.common.data.PagedLoader;

final class ItemListCallbacks implements PagedLoader.LoadListener {
  final ItemListFragment fragment;

  ItemListCallbacks(ItemListFragment owner) {
    super();
    this.fragment = owner;
  }

  @Override
  public final void onStart() {
    fragment.showLoading();
  }

  @Override
  public final void onFinish() {
    fragment.hideLoading();
  }

  @Override
  public final void onError(Exception e) {
    fragment.showError(e);
  }
}
