/*
 * Click listener that calls HomeFragment.addKlip for the fragment it was created with. The clicked
 * view is ignored. Instances come only from create.
 */
package com.ellenor.allklips.klip;

import android.view.View;

final class HomeFragmentClickListener implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentClickListener(HomeFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(HomeFragment fragment) {
    return new HomeFragmentClickListener(fragment);
  }

  @Override
  public final void onClick(View v) {
    HomeFragment.addKlip(fragment);
  }
}
