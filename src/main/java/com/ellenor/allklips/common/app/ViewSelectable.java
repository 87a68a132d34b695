package com.ellenor.allklips.common.app;

import android.view.View;

/**
 * Lets an object report which view was selected to a registered listener.
 */
public interface ViewSelectable {

  void setSelectionListener(ViewSelectionListener listener);

  public static interface ViewSelectionListener {

    void onSelected(View view);
  }
}
