/*
 * Lets an object accept a View.OnTouchListener that it forwards touch events to.
 */
package com.ellenor.allklips.common.app;

import android.view.View;

public interface TouchListenable {
  void setTouchListener(View.OnTouchListener listener);
}
