/*
 * Waits for the next global layout of the fragment's tab strip, then unregisters itself and
 * refreshes the strip once.
 */
package com.ellenor.allklips.klip;

import android.view.ViewTreeObserver;

import com.ellenor.allklips.common.util.ViewUtils;

final class HomeTabsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  /**
   * Read on each callback, so the fragment's tabStrip must be set by the time the layout happens.
   */
  final HomeTabsFragment fragment;

  HomeTabsLayoutListener(HomeTabsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onGlobalLayout() {
    // One-shot listener: it unregisters itself before touching the strip, so it acts after the
    // first layout only.
    ViewUtils.removeLayoutListener(fragment.tabStrip.getViewTreeObserver(), this);
    fragment.tabStrip.notifyDataSetChanged();
  }
}
