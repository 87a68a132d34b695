package com.ellenor.allklips.common.app;

import android.view.View;

/**
 * Anything that can hand out a View through getView().
 */
public interface ViewSource {

  View getView();
}
